/*
 * Reads a little-endian binary model file into memory and splits it into a vertex byte buffer, an
 * index byte buffer and an optional joint float buffer. The header has four ints: the float count
 * of the vertex data, the index count, the largest index and the joint float count. Indices are
 * kept as shorts when the largest index fits in 16 bits and as ints otherwise; MeshData reads that
 * flag.
 */
package fabrica.g3d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ModelData implements Disposable {
    public int   vboSize, iboSize, maxIndex, jointCount;
    public boolean useShortIndices;
    public ByteBuffer vbo, ibo;
    public FloatBuffer joints;
    
    public ModelData (FileHandle file) {
        try {
            InputStream is = file.read();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in chunks until read returns -1; the finally block closes the stream even when
            // a read fails.
            byte[] buf = new byte[9046];
            try {
                while(true) {
                    int n = is.read(buf, 0, buf.length);
                    if(n==-1) {
                        break;
                    }
                    baos.write(buf, 0, n);
                }
            } finally {
                is.close();
            }
            ByteBuffer buffer = ByteBuffer.wrap(baos.toByteArray());
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            vboSize = buffer.getInt();
            iboSize = buffer.getInt();
            maxIndex = buffer.getInt();
            jointCount = buffer.getInt();
            // For example, a maxIndex of 65535 gives short indices and 65536 gives ints.
            useShortIndices = maxIndex <= 65535;
            
            // vboSize counts floats, so 300 floats take 1200 bytes.
            vbo = BufferUtils.newUnsafeByteBuffer(vboSize * 4);
            for (int i = 0; i < vboSize; i++)
                vbo.putFloat(buffer.getFloat());
            ((Buffer) vbo).position(0);

            if (useShortIndices) {
                ibo = BufferUtils.newUnsafeByteBuffer(iboSize * Short.SIZE/8);
                for (int i = 0; i < iboSize; i++)
                    ibo.putShort(buffer.getShort());
            } else {
                ibo = BufferUtils.newUnsafeByteBuffer(iboSize * Integer.SIZE/8);
                for (int i = 0; i < iboSize; i++)
                    ibo.putInt(buffer.getInt());
            }
            ((Buffer) ibo).position(0);
            
            if (jointCount > 0) {
                joints = BufferUtils.newFloatBuffer(jointCount);
                for (int i = 0; i < jointCount; i++)
                    joints.put(buffer.getFloat());
                ((Buffer) joints).position(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException("Unable to load model " + file + " " + e.getMessage(), e);
        }
    }

    @Override
    public void dispose () {
        BufferUtils.disposeUnsafeByteBuffer(vbo);
        BufferUtils.disposeUnsafeByteBuffer(ibo);
    }
}
