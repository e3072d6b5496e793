package model.architecture;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.ArchitectureDeviceType;
import hopes.cic.xml.ArchitectureElementListType;
import hopes.cic.xml.ArchitectureElementType;
import hopes.cic.xml.ArchitectureElementTypeListType;
import hopes.cic.xml.ArchitectureElementTypeType;
import hopes.cic.xml.CICArchitectureType;
import hopes.cic.xml.CICArchitectureTypeLoader;
import hopes.cic.xml.CICProfileType;
import hopes.cic.xml.CICProfileTypeLoader;
import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.ProfileCommType;
import hopes.cic.xml.ProfileMigrationType;
import hopes.cic.xml.TimeMetricType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import model.architecture.communication.CommunicationCalculator;
import model.architecture.communication.CommunicationEquation;

/**
 * Pools are kept in insertion order, and that order defines global processor numbering: a
 * processor's global index is its pool's offset plus its local index within the pool.
 */
public class GenericArch {
    private List<Pool> pools = new ArrayList<>();

    public Map<ProcessorPair, Integer> migrationDelay = new HashMap<>();
    public Map<ProcessorPair, Double> migrationPower = new HashMap<>();

    private CommunicationCalculator commCalculator = new CommunicationCalculator();

    public Map<String, Double[]> compPower = new HashMap<>();

    public HashMap<ProcessorPair, int[]> detailMigrationDelay = new HashMap<>();

    /**
     * Gathers the elements of all devices in device order. Only elements whose type names an
     * element type of category "processor" become pools, so element order fixes the global
     * processor indexes.
     */
    public void parseArchitectureElement(CICArchitectureType archi) {

        ArchitectureElementListType elementList = new ArchitectureElementListType();
        // get elements
        for (ArchitectureDeviceType device : archi.getDevices().getDevice()) {
            elementList.getElement().addAll(device.getElements().getElement());
        }

        // for each element check if it is a pool
        List<ArchitectureElementType> lst = elementList.getElement();

        for (ArchitectureElementType elem : lst) {

            String type = elem.getType();
            boolean found = false;

            ArchitectureElementTypeListType elementTypeList = archi.getElementTypes();
            for (ArchitectureElementTypeType elementType : elementTypeList.getElementType()) {

                String elementName = elementType.getName();

                // if elem is a processor
                if (type.equals(elementName)) {
                    // The category is only checked once the name matches, and the loop stops at
                    // the first matching processor type.
                    if (elementType.getCategory().value().equals("processor")) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                int poolSize = elem.getPoolSize().intValue();

                // found guarantees that an element type with this name exists, so get() cannot
                // come up empty here.
                String subCategory = archi.getElementTypes().getElementType().stream()
                        .filter(e -> e.getName().equals(type))
                        .findFirst()
                        .get()
                        .getSubcategory();

                Pool pool = new Pool(elem.getName(), type, subCategory, poolSize);
                pools.add(pool);
            }
        }

    }

    /**
     * Stores size and cost per (src, dst) pool pair. Pool names not in the architecture come back
     * from getPoolByName as null, so pools must be parsed first.
     */
    public void parseMigration(CICProfileType profile) {
        for (ProfileMigrationType pmt : profile.getMigration()) {

            Pool src = this.getPoolByName(pmt.getSrc());
            Pool dst = this.getPoolByName(pmt.getDst());
            int[] sizeCost = new int[2];
            // Both values are clamped to at least 1, e.g. a size of 0 is stored as 1.
            // getMigrationDelayDetails uses the same {1, 1} as its default.
            sizeCost[0] = Math.max(pmt.getSize().intValue(), 1);
            sizeCost[1] = Math.max(pmt.getCost().intValue(), 1);
            detailMigrationDelay.put(new ProcessorPair(src, dst), sizeCost);
            System.out.println("detailMigrationDelay : " + detailMigrationDelay);
        }
    }

    public void parseCommunication(CICProfileType profile) {
        for (ProfileCommType pct : profile.getComm()) {

            Pool src = this.getPoolByName(pct.getSrc());
            Pool dst = this.getPoolByName(pct.getDst());

            // parseDouble throws NumberFormatException on non-numeric text and
            // NullPointerException on a missing value.
            Double secondPowerCoef = Double.parseDouble(pct.getSecondPowerCoef());
            Double firstPowerCoef = Double.parseDouble(pct.getFirstPowerCoef());
            Double constant = Double.parseDouble(pct.getConstant());
            TimeMetricType unit = pct.getTimeunit();
            CommunicationEquation commEq = new CommunicationEquation(secondPowerCoef,
                    firstPowerCoef,
                    constant,
                    unit);
            commCalculator.addCommEquation(new ProcessorPair(src, dst), commEq);
        }
    }

    /**
     * The architecture must be read before the profile, because profile parsing resolves pools by
     * name.
     */
    public void readFromArchitectureAndProfileXML(String xmlname) {
        readFromArchitectureXML(xmlname + "_architecture.xml");
        readFromProfileXML(xmlname + "_profile.xml");
    }

    public void readFromArchitectureXML(String fileName) {

        CICArchitectureTypeLoader archiLoader = new CICArchitectureTypeLoader();
        CICArchitectureType archi = null;
        try {
            archi = archiLoader.loadResource(fileName);
        } catch (CICXMLException e) {
            throw new RuntimeException("Error : cannot load architecture.xml");
        }

        parseArchitectureElement(archi);

    }

    public void readFromProfileXML(String fileName) {

        CICProfileTypeLoader profileLoader = new CICProfileTypeLoader();

        CICProfileType profile = null;
        try {
            profile = profileLoader.loadResource(fileName);
        } catch (CICXMLException e) {
            throw new RuntimeException("Error : cannot load profile.xml");
        }

        // parseMigration and parseCommunication only read the profile and do not depend on each
        // other's results.
        parseMigration(profile);

        parseCommunication(profile);

    }

    /**
     * Get the pool containing a processor, i.e. the last pool whose offset
     * is not greater than the processor index.
     *
     * @param procIdx The global processor index.
     * @return The pool, or null if there is none.
     */
    public Pool getPoolByProcessorId(int procIdx) {
        // This relies on offsets not decreasing along the list, and reduce keeps the last match.
        // With pool sizes 2 and 2 the offsets are 0 and 2, so index 3 gives the second pool. An
        // index past the total still gives the last pool, and a negative index gives null.
        return pools.stream()
                .filter(pool -> getPoolOffset(pool) <= procIdx)
                .reduce((first, second) -> second).orElse(null);
    }

    /**
     * <p>
     * Construct an quad-core two cluster(two pools) CPU system.
     */
    public void sample1() {
        // Global indexes 0-1 fall in P0 and 2-3 in P1.
        addPool("P0", "p1", true);
        addPool("P1", "p1", true);
        addProc(0);
        addProc(0);
        addProc(1);
        addProc(1);

    }

    public void addPool(String name, String type, boolean DP) {
        pools.add(new Pool(name, type, DP));
    }

    /**
     * Add an processor to a cluster of processor.
     *
     * @param poolIdx The cluster's index.
     */
    public void addProc(int poolIdx) {
        // poolIdx is a pool index, not a processor index; an out-of-range value throws.
        pools.get(poolIdx).incrementPoolSize();
    }

    /**
     * Get the index offset of a cluster of processors.
     *
     * @param pool The cluster of processor.
     * @return The index offset.
     */
    public int getPoolOffset(Pool pool) {
        // Sum of the sizes of all pools before this one, e.g. sizes 2, 3, 4 give the third pool
        // offset 5. indexOf returns -1 for a pool not in the list, and subList then throws. Each
        // call is linear in the number of pools.
        return pools.subList(0, pools.indexOf(pool)).stream()
                .mapToInt(Pool::getPoolSize).sum();
    }

    public int nrOfPools() {
        return pools.size();
    }

    public int nrOfProcs() {
        return pools.stream().mapToInt(Pool::getPoolSize).sum();

    }

    public Pool getPool(int index) {
        return pools.get(index);
    }

    public List<Pool> getPools() {
        // The live list is returned, so changes to it renumber every processor.
        return pools;
    }

    public List<Integer> getPoolProcessorIndexes(String poolName) {
        // An unknown name leaves pool null, and getPoolOffset then throws.
        Pool pool = pools.stream()
                .filter(it -> it.getName().equals(poolName))
                .findFirst().orElse(null);
        int firstPoolProc = getPoolOffset(pool);

        return IntStream.range(firstPoolProc, firstPoolProc + pool.getPoolSize())
                .boxed().collect(Collectors.toList());

    }

    /**
     * Get the cores of a certain subcategory
     *
     * @param type The subcategory of the cores.
     * @return The list of cores.
     */
    public List<Integer> getCoresByType(String type) {
        List<Integer> cores = new ArrayList<>();
        // Subcategories are compared exactly, and cores come out in ascending global index order.
        List<Pool> pools = this.pools.stream().filter(p -> p.getSubCategory().equals(type))
                .collect(Collectors.toList());
        for (Pool pool : pools)
            for (int i = 0; i < pool.getPoolSize(); i++)
                cores.add(getPoolOffset(pool) + i);
        return cores;
    }

    /**
     * Get the cpu cores.
     *
     * @return The list of cpu cores.
     */
    public List<Integer> getCPUCores() {
        return getCoresByType("CPU");
    }

    /**
     * Get the gpu cores.
     *
     * @return The list of gpu cores.
     */
    public List<Integer> getGPUCores() {
        return getCoresByType("GPU");
    }

    /**
     * Get all subcategory of processor.
     *
     * @return list of subcategories used in architecture.
     */
    public List<String> getUsedProcessorCategories() {
        // Going through a set drops duplicates, so the resulting order is unspecified.
        return new ArrayList<>(pools.stream().map(p -> p.getSubCategory()).collect(Collectors.toSet()));
    }

    public Pool getPoolByName(String name) {
        return pools.stream()
                .filter(pool -> pool.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    public CommunicationCalculator getCommCalculator() {
        return commCalculator;
    }

    public void setCommCalculator(CommunicationCalculator commCalculator) {
        this.commCalculator = commCalculator;
    }

    /**
     * Get the delay of between two pool
     *
     * @param src Source pool
     * @param dst Destination pool
     * @return The migration delay
     */
    public int getDelay(Pool src, Pool dst) {
        // Pairs with no entry count as zero delay.
        return Optional.ofNullable(migrationDelay.get(new ProcessorPair(src, dst))).orElse(0);
    }

    public int[] getMigrationDelayDetails(Pool src, Pool dst) {
        // Missing pairs get {size 1, cost 1}, and each call returns a fresh array.
        return Optional.ofNullable(detailMigrationDelay.get(new ProcessorPair(src, dst)))
                .orElse(new int[] { 1, 1 });
    }

    /**
     * Get the total number of processors of a subcategory.
     *
     * @param procCategoryName The subcategory of the processors.
     * @return The summed pool size.
     */
    public int getPoolSizeOfProcessorType(String procCategoryName) {

        return pools.stream()
                .filter(p -> p.getSubCategory().equals(procCategoryName))
                .mapToInt(p -> p.getPoolSize()).sum();
    }

    /**
     * Inverse of getProcessorIdTypeIndex. With pool sizes 2 and 2, id 3 maps to the second pool
     * with local id 1.
     */
    public MappingProcessorIdType getMappingProcessorIdType(int processorId) {
        Pool pool = this.getPoolByProcessorId(processorId);

        // A negative id leaves pool null, so this line throws.
        String poolName = pool.getName();
        int localId = processorId - this.getPoolOffset(pool);
        MappingProcessorIdType processor = new MappingProcessorIdType();
        processor.setPool(poolName);
        processor.setLocalId(BigInteger.valueOf(localId));

        return processor;
    }

    public Integer getProcessorIdTypeIndex(MappingProcessorIdType processorIdType) {
        String poolName = processorIdType.getPool();
        // intValueExact throws ArithmeticException when the local id does not fit in an int. The
        // local id is not checked against the pool size.
        int processorIndex = processorIdType.getLocalId().intValueExact()
                + this.getPoolOffset(this.getPoolByName(poolName));
        return processorIndex;
    }

    /**
     * Returns a list of all processor objects that are mappable in this
     * architecture as a list of mappingProcessorIdType objects.
     *
     * @return a list of all mappable processors
     */
    public List<MappingProcessorIdType> getMappableProcessors() {

        // Entries follow global processor index order.
        List<MappingProcessorIdType> mappingProcessors = new ArrayList<>();
        this.getPools().forEach(pool -> {
            for (int i = 0; i < pool.getPoolSize(); i++) {
                MappingProcessorIdType processor = new MappingProcessorIdType();
                processor.setPool(pool.getName());
                processor.setLocalId(BigInteger.valueOf(i));
                mappingProcessors.add(processor);
            }
        });

        return mappingProcessors;
    }

    /**
     * Get all pool names in this generic architecture
     *
     * @return The pool names in pool order.
     */
    public String[] getPoolNames() {
        String[] poolNames = new String[pools.size()];
        for (int i = 0; i < pools.size(); i++) {
            poolNames[i] = pools.get(i).getName();
        }
        return poolNames;
    }
}
