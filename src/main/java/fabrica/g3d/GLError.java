/*
 * Reports OpenGL errors for a labelled operation by reading the GL error queue. Depending on the
 * stop flag, the first error throws a GLError, or each error is logged with its code in decimal
 * and hex.
 */
package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import fabrica.utils.Log;

public class GLError extends IllegalStateException {
    private static final long  serialVersionUID = 1L;

    public GLError (String msg) {
        super(msg);
    }

    public static void checkGlError (String op) {
        checkGlError(op, true);
    }

    public static void checkGlError (String op, boolean stop) {
        int error;
        GL20 gl = Gdx.gl20;
        
        // glGetError returns one queued error per call, so the loop keeps reading until
        // GL_NO_ERROR; with stop set, the first error throws and any later ones stay queued.
        while ((error = gl.glGetError()) != GL20.GL_NO_ERROR) {
            if (stop) {
                throw new GLError("glError: " + op + " " + error + " " + Integer.toHexString(error));
            } else {
                Log.e("glError: " + op + " " + error + " " + Integer.toHexString(error));
            }
        }
    }
}
