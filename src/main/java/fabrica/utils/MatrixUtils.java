/*
 * Multiplies two libGDX 4x4 matrices without allocating, writing mata times matb into tmp. The
 * index constants give each row and column its position in the column-major val array, and mul
 * spells out all sixteen dot products with them.
 */
package fabrica.utils;

import com.badlogic.gdx.math.Matrix4;

public class MatrixUtils {

	/**
	 * Mrc is row r, column c, stored at c * 4 + r; for example M12 sits at 2 * 4 + 1 = 9 and M30
	 * at 0 * 4 + 3 = 3.
	 */
	public static final int M00 = 0;
	public static final int M01 = 4;
	public static final int M02 = 8;
	public static final int M03 = 12;
	public static final int M10 = 1;
	public static final int M11 = 5;
	public static final int M12 = 9;
	public static final int M13 = 13;
	public static final int M20 = 2;
	public static final int M21 = 6;
	public static final int M22 = 10;
	public static final int M23 = 14;
	public static final int M30 = 3;
	public static final int M31 = 7;
	public static final int M32 = 11;
	public static final int M33 = 15;
	
	/**
	 * tmp must be a separate matrix from both inputs. Each entry is written while later entries
	 * still read mata and matb, so passing mata as tmp would make M01 use the new M00 instead of
	 * the old one.
	 */
	public static void mul(Matrix4 tmp, Matrix4 mata, Matrix4 matb) {
	        // Each entry is row r of mata dotted with column c of matb; with mata the identity,
	        // every sum keeps just matb's own entry, so tmp ends equal to matb.
	        tmp.val[M00] = mata.val[M00] * matb.val[M00] + mata.val[M01] * matb.val[M10] + mata.val[M02] * matb.val[M20]
	                + mata.val[M03] * matb.val[M30];
	        tmp.val[M01] = mata.val[M00] * matb.val[M01] + mata.val[M01] * matb.val[M11] + mata.val[M02] * matb.val[M21]
	                + mata.val[M03] * matb.val[M31];
	        tmp.val[M02] = mata.val[M00] * matb.val[M02] + mata.val[M01] * matb.val[M12] + mata.val[M02] * matb.val[M22]
	                + mata.val[M03] * matb.val[M32];
	        tmp.val[M03] = mata.val[M00] * matb.val[M03] + mata.val[M01] * matb.val[M13] + mata.val[M02] * matb.val[M23]
	                + mata.val[M03] * matb.val[M33];
	        tmp.val[M10] = mata.val[M10] * matb.val[M00] + mata.val[M11] * matb.val[M10] + mata.val[M12] * matb.val[M20]
	                + mata.val[M13] * matb.val[M30];
	        tmp.val[M11] = mata.val[M10] * matb.val[M01] + mata.val[M11] * matb.val[M11] + mata.val[M12] * matb.val[M21]
	                + mata.val[M13] * matb.val[M31];
	        tmp.val[M12] = mata.val[M10] * matb.val[M02] + mata.val[M11] * matb.val[M12] + mata.val[M12] * matb.val[M22]
	                + mata.val[M13] * matb.val[M32];
	        tmp.val[M13] = mata.val[M10] * matb.val[M03] + mata.val[M11] * matb.val[M13] + mata.val[M12] * matb.val[M23]
	                + mata.val[M13] * matb.val[M33];
	        tmp.val[M20] = mata.val[M20] * matb.val[M00] + mata.val[M21] * matb.val[M10] + mata.val[M22] * matb.val[M20]
	                + mata.val[M23] * matb.val[M30];
	        tmp.val[M21] = mata.val[M20] * matb.val[M01] + mata.val[M21] * matb.val[M11] + mata.val[M22] * matb.val[M21]
	                + mata.val[M23] * matb.val[M31];
	        tmp.val[M22] = mata.val[M20] * matb.val[M02] + mata.val[M21] * matb.val[M12] + mata.val[M22] * matb.val[M22]
	                + mata.val[M23] * matb.val[M32];
	        tmp.val[M23] = mata.val[M20] * matb.val[M03] + mata.val[M21] * matb.val[M13] + mata.val[M22] * matb.val[M23]
	                + mata.val[M23] * matb.val[M33];
	        // The bottom row uses mata's fourth row, which for an affine transform is 0 0 0 1 and
	        // so copies matb's bottom row.
	        tmp.val[M30] = mata.val[M30] * matb.val[M00] + mata.val[M31] * matb.val[M10] + mata.val[M32] * matb.val[M20]
	                + mata.val[M33] * matb.val[M30];
	        tmp.val[M31] = mata.val[M30] * matb.val[M01] + mata.val[M31] * matb.val[M11] + mata.val[M32] * matb.val[M21]
	                + mata.val[M33] * matb.val[M31];
	        tmp.val[M32] = mata.val[M30] * matb.val[M02] + mata.val[M31] * matb.val[M12] + mata.val[M32] * matb.val[M22]
	                + mata.val[M33] * matb.val[M32];
	        tmp.val[M33] = mata.val[M30] * matb.val[M03] + mata.val[M31] * matb.val[M13] + mata.val[M32] * matb.val[M23]
	                + mata.val[M33] * matb.val[M33];
	        
	}

	
}
