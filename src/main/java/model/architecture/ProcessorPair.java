package model.architecture;

import java.util.Objects;

/**
 * A (source, destination) pair of pools, used as a map key for migration and communication costs.
 */
public class ProcessorPair {
    private final Pool src;
    private final Pool dst;

    public ProcessorPair(Pool src, Pool dst) {
        this.src = src;
        this.dst = dst;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ProcessorPair)) {
            return false;
        }
        ProcessorPair other = (ProcessorPair) obj;
        return Objects.equals(src, other.src) && Objects.equals(dst, other.dst);
    }

    @Override
    public int hashCode() {
        return Objects.hash(src, dst);
    }

    @Override
    public String toString() {
        return src + "->" + dst;
    }
}
