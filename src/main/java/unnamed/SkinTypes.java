/*
 * Names the two kinds of skin that the lists and page requests keep apart.
 */
package unnamed;

public enum SkinTypes {
    NORMAL, EXTERNAL
}
