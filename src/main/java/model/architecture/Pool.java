package model.architecture;

/**
 * A cluster of identical processors. Its processors are numbered globally from the pool's offset
 * in GenericArch.
 */
public class Pool {
    private final String name;
    private final String type;
    private final String subCategory;
    private int poolSize;
    private boolean dataParallel;

    public Pool(String name, String type, String subCategory, int poolSize) {
        this.name = name;
        this.type = type;
        this.subCategory = subCategory;
        this.poolSize = poolSize;
    }

    /**
     * An empty CPU pool, grown by incrementPoolSize, as GenericArch.sample1 builds its CPU system.
     */
    public Pool(String name, String type, boolean DP) {
        this(name, type, "CPU", 0);
        this.dataParallel = DP;
    }

    public void incrementPoolSize() {
        poolSize++;
    }

    public String getName() {
        return name;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public String getSubCategory() {
        return subCategory;
    }

    @Override
    public String toString() {
        return name;
    }
}
