/*
 * Uploads a ModelData's vertex and index bytes into two GL buffer objects and offers bind and
 * unbind for drawing. The constructor uploads at once and takes the index type and its byte size
 * from the model's useShortIndices flag. A zero handle means nothing is uploaded: load skips if
 * either handle is set, dispose deletes only when both are positive, and invalidate zeroes them
 * without deleting, so a later load uploads again.
 */
package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class MeshData {
    public final int         drawType;
    public final int         indexByteCount;
    private final ModelData modelData;
    private int vboHandle;
    private int iboHandle;

    public MeshData (ModelData modelData){
        this.modelData = modelData;
        load();
        if (modelData.useShortIndices) {
            drawType = GL20.GL_UNSIGNED_SHORT;
            indexByteCount = 2;
        } else {
            drawType = GL20.GL_UNSIGNED_INT;
            indexByteCount = 4;
        }
    }
    
    public void load () {
        // Handles are zero only before the first load, or after dispose or invalidate.
        if (vboHandle != 0 || iboHandle != 0) return;

        GL20 gl = Gdx.gl20;
        IntBuffer buffer = BufferUtils.newIntBuffer(2);
        
        gl.glGenBuffers(2, buffer);
        vboHandle = buffer.get(0);
        iboHandle = buffer.get(1);
        
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboHandle);
        // limit() gives the byte count because ModelData fills each buffer exactly to capacity and
        // rewinds its position to 0.
        gl.glBufferData(GL20.GL_ARRAY_BUFFER, modelData.vbo.limit(), modelData.vbo, GL20.GL_STATIC_DRAW);
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, iboHandle);
        gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, modelData.ibo.limit(), modelData.ibo, GL20.GL_STATIC_DRAW);
        GLError.checkGlError("MeshData load()");
        
        // Unbinding both targets stops later buffer calls elsewhere from acting on these objects.
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    
    public void dispose () {
        if (vboHandle > 0 && iboHandle > 0) {
            IntBuffer handle = BufferUtils.newIntBuffer(2);
            handle.put(vboHandle);
            handle.put(iboHandle);
            ((Buffer) handle).flip();
            Gdx.gl20.glDeleteBuffers(2, handle);
            vboHandle = 0;
            iboHandle = 0;
        }
    }
    
    public void invalidate () {
        vboHandle = 0;
        iboHandle = 0;
    }

    public void bind () {
        Gdx.gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, vboHandle);
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, iboHandle);
    }

    public void unbind () {
        Gdx.gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
