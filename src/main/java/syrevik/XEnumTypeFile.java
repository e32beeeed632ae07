/*
 * Groups two enums: TypeFile, the labels files store as their type, and CellType.
 */
package syrevik;

public class XEnumTypeFile {
    public enum TypeFile  { GOOD, BAD, UNDEFINED , VERIFIED, BORDER, RAYON};	
    public enum CellType  { FIBRE, RAYON, UNDEFINED, VAISSEAU };
}
