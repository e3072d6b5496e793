/*
 * Shared default mapping and mode names, plus -1 marking an unspecified mapping.
 */
package data_structure;

public class Constants {
    public static final String DEFAULT_MAPPING_NAME = "Default";

    public static final String DEFAULT_MODE = "Default";

    public static final Integer MAPPING_NOT_SPECIFIED = -1;
}
