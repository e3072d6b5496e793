/*
 * Checks GenericArch against the example project's architecture and profile. It covers pool names,
 * migration details between pools, the global numbering of processors across pools, cores by
 * subcategory, the built-in sample1 setup, and the errors for missing files and a non-numeric
 * profile coefficient. Each test builds its own GenericArch through example(), so no state passes
 * between tests.
 */
package model.architecture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hopes.cic.xml.MappingProcessorIdType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import model.app.SADFSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example project's architecture (CPU_pool and GPU_pool of two each, and a DRAM) and profile. */
class GenericArchTest {

    @TempDir
    Path dir;

    private static GenericArch example() {
        GenericArch arch = new GenericArch();
        // The method takes the prefix example/demo; elsewhere these tests name the same project's
        // files example/demo_architecture.xml and example/demo_profile.xml.
        arch.readFromArchitectureAndProfileXML("example/demo");
        return arch;
    }

    @Test
    void readsTheExampleArchitectureAndProfile() {
        GenericArch arch = example();
        assertArrayEquals(new String[] { "CPU_pool", "GPU_pool" }, arch.getPoolNames());
        Pool cpu = arch.getPoolByName("CPU_pool");
        Pool gpu = arch.getPoolByName("GPU_pool");
        assertEquals("GPU", gpu.getSubCategory());
        // The details depend on direction: CPU to GPU gives 64 and 3, and the reverse gives 1 and
        // 1, yet getDelay between the pools is 0.
        assertArrayEquals(new int[] { 64, 3 }, arch.getMigrationDelayDetails(cpu, gpu));
        assertArrayEquals(new int[] { 1, 1 }, arch.getMigrationDelayDetails(gpu, cpu));
        assertEquals(0, arch.getDelay(cpu, gpu));
        assertEquals(4, new SADFSet("example/demo_architecture.xml").getArch().nrOfProcs());
    }

    @Test
    void numbersProcessorsAcrossPools() {
        GenericArch arch = example();
        // Global ids run through the pools in order, CPU_pool first: ids 0 and 1 are CPU_pool
        // local 0 and 1, and ids 2 and 3 are GPU_pool local 0 and 1. So id 3 maps to GPU_pool
        // local 1 and back to index 3.
        MappingProcessorIdType third = arch.getMappingProcessorIdType(3);
        assertEquals("GPU_pool", third.getPool());
        assertEquals(1, third.getLocalId().intValue());
        assertEquals(3, arch.getProcessorIdTypeIndex(third));
        assertEquals("CPU_pool", arch.getPoolByProcessorId(1).getName());
        assertEquals("GPU_pool", arch.getPoolByProcessorId(2).getName());
        // The offset 2 equals the size of CPU_pool, the pool that comes before GPU_pool.
        assertEquals(2, arch.getPoolOffset(arch.getPool(1)));
        assertEquals(List.of(2, 3), arch.getPoolProcessorIndexes("GPU_pool"));
        assertEquals(4, arch.nrOfProcs());
        assertEquals(List.of("CPU_pool0", "CPU_pool1", "GPU_pool0", "GPU_pool1"), arch.getMappableProcessors().stream()
                .map(p -> p.getPool() + p.getLocalId()).collect(Collectors.toList()));
    }

    @Test
    void findsCoresBySubcategory() {
        GenericArch arch = example();
        assertEquals(List.of(0, 1), arch.getCPUCores());
        assertEquals(List.of(2, 3), arch.getGPUCores());
        // A subcategory that no processor pool has gives an empty list, not an error.
        assertEquals(List.of(), arch.getCoresByType("DRAM"));
        assertEquals(2, arch.getPoolSizeOfProcessorType("GPU"));
        // The two lists are compared as sets because the order of the categories is not part of
        // the contract being tested.
        assertEquals(Set.of("CPU", "GPU"), Set.copyOf(arch.getUsedProcessorCategories()));

        GenericArch sample = new GenericArch();
        // sample1 builds an architecture without reading any file: four CPU cores in two pools,
        // with global processor 2 in P1.
        sample.sample1();
        assertEquals(List.of(0, 1, 2, 3), sample.getCPUCores());
        assertEquals(2, sample.nrOfPools());
        assertEquals("P1", sample.getPoolByProcessorId(2).getName());
    }

    @Test
    void badFilesFail() throws Exception {
        GenericArch arch = new GenericArch();
        // The messages name architecture.xml and profile.xml whatever path was passed in.
        assertEquals("Error : cannot load architecture.xml",
                assertThrows(RuntimeException.class, () -> arch.readFromArchitectureXML("example/none.xml")).getMessage());
        assertEquals("Error : cannot load profile.xml",
                assertThrows(RuntimeException.class, () -> arch.readFromProfileXML("example/none.xml")).getMessage());

        GenericArch example = example();
        Path profile = dir.resolve("profile.xml");
        // ProfileCommType keeps the coefficients as strings, so the bad "fast" passes the XML
        // reader, and the NumberFormatException surfaces later in GenericArch unwrapped.
        Files.writeString(profile, "<CIC_Profile><comm src=\"CPU_pool\" dst=\"GPU_pool\" secondPowerCoef=\"0\""
                + " firstPowerCoef=\"fast\" constant=\"1\" timeunit=\"us\"/></CIC_Profile>");
        assertThrows(NumberFormatException.class, () -> example.readFromProfileXML(profile.toString()));
    }
}
