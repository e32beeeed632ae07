package dordaza;

/**
 * This class define enumerations.
 * <p>
 * 
 */
public class FEnumTypeFile {

	/**
	 * This enumeration define the different type of file in the tissue.
	 * <p>
	 * 
	 *
	 */
	public enum TypeFile {
		/**
		 * Files start as UNDEFINED in both FFile and FFileReconstructed.
		 */
		GOOD, BAD, UNDEFINED, VERIFIED, BORDER, RAYON
	};

	/**
	 * This enumeration define the type of cell in the tissue.
	 * <p>
	 * 
	 *
	 */
	public enum CellType {
		FIBRE, RAYON, UNDEFINED, VAISSEAU
	};
}
