package model.app;

/**
 * A mode of a scenario-aware application, known by its name.
 */
public class Mode {
    private final String name;

    public Mode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
