package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Encapsulates an OpenGL ES 2.0 shader program. Manages one vertex and one fragment shader. Only one instance
 * of this class can be bound at a time via {@link #begin()}. To enable the usage of vertex
 * buffer objects (VBOs) use {@link #setVertexAttribute(int, int, int, boolean, int, int)}
 *
 */
public class ShaderProgram implements Disposable  {
    static final IntBuffer intbuf = BufferUtils.newIntBuffer(1);
    private String log = "";
    private boolean isCompiled;
    
    private int fragmentShaderHandle;
    private int vertexShaderHandle;
    private int program;
    /**
     * gl is fetched again in compileShaders, loadShader, linkProgram and begin before use.
     */
    private GL20 gl = Gdx.graphics.getGL20();
    private final FloatBuffer matrix = BufferUtils.newFloatBuffer(16);

    /**
     * Constructs a new shader program from the given vertex and fragment shader files.
     * 
     * @param vertexShader the vertex shader
     * @param fragmentShader the fragment shader
     */
    public ShaderProgram (FileHandle vertexShader, FileHandle fragmentShader) {
        compileShaders(vertexShader.readString(), fragmentShader.readString());
        // Throws if either shader fails to compile or the program fails to link. The message
        // carries the compile logs or the link log collected so far.
        if (!isCompiled()) throw new IllegalStateException("Unabel to compile shader: " + getLog());
    }
    
    private void compileShaders (String vertexShader, String fragmentShader) {
        gl = Gdx.graphics.getGL20();
        vertexShaderHandle = loadShader(GL20.GL_VERTEX_SHADER, vertexShader);
        fragmentShaderHandle = loadShader(GL20.GL_FRAGMENT_SHADER, fragmentShader);

        // -1 is the single failure sentinel; loadShader and linkProgram map GL's 0 handle to it.
        if (vertexShaderHandle == -1 || fragmentShaderHandle == -1) {
            isCompiled = false;
        } else {
            program = linkProgram();
            if (program == -1) {
                isCompiled = false;
            } else {
                isCompiled = true;
            }
        }

    }

    private int loadShader (int type, String source) {
        IntBuffer intbuf = BufferUtils.newIntBuffer(1);

        int shader = gl.glCreateShader(type);
        // glCreateShader returns 0 when it cannot create a shader object.
        if (shader == 0) {
            shader = -1;
        } else {

            gl = Gdx.graphics.getGL20();
            gl.glShaderSource(shader, source);
            gl.glCompileShader(shader);
            gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, intbuf);

            // A zero status means compilation failed. The info log is appended, so messages from
            // both shaders accumulate in log.
            int compiled = intbuf.get(0);
            if (compiled == 0) {
                String infoLog = gl.glGetShaderInfoLog(shader);
                log = log + infoLog;
                shader = -1;
            }
        }
        return shader;
    }

    private int linkProgram () {
        int program = gl.glCreateProgram();
        if (program == 0) {
            program = -1;
        } else {

            gl = Gdx.graphics.getGL20();
            gl.glAttachShader(program, vertexShaderHandle);
            gl.glAttachShader(program, fragmentShaderHandle);
            gl.glLinkProgram(program);

            // GL writes the query result through a direct buffer, so it must be in native byte
            // order.
            ByteBuffer tmp = ByteBuffer.allocateDirect(4);
            tmp.order(ByteOrder.nativeOrder());
            IntBuffer intbuf = tmp.asIntBuffer();

            gl.glGetProgramiv(program, GL20.GL_LINK_STATUS, intbuf);
            int linked = intbuf.get(0);
            if (linked == 0) {
                // A link failure replaces log instead of appending to it, so earlier compile
                // messages are dropped.
                log = Gdx.gl20.glGetProgramInfoLog(program);
                program = -1;
            }
        }
        return program;
    }

    /**
     * @return the log info for the shader compilation and program linking stage. The shader needs
     *         to be bound for this method to have an effect.
     */
    public String getLog () {
        // Once compiled, each call re-reads the program info log and overwrites the stored text.
        if (isCompiled) {
            log = Gdx.gl20.glGetProgramInfoLog(program);
            return log;
        } else
            return log;
    }

    /** @return whether this ShaderProgram was successfully compiled **/
    public boolean isCompiled () {
        return isCompiled;
    }

    /**
     * Returns the attribute location for the given attribute name.
     *
     * @param name the attribute name
     * @return the attribute location or -1 if not available.
     */
    public int getAttributeLocation (String name) {
        return gl.glGetAttribLocation(program, name);
    }

    public int getUniformLocation (String name) {
        // GL returns -1 for names that are unknown or unused by the program, and ignores uniform
        // calls at location -1.
        return gl.glGetUniformLocation(program, name);
    }

    /**
     * Sets a matrix for the given uniform.
     * 
     * @param location the uniform location
     * @param src the matrix
     * @param transpose whether the matrix should be transposed
     */
    public void setUniformMatrix4 (int location, Matrix4 src, boolean transpose) {
        ((Buffer) matrix).clear();
        // The one 16-float buffer is shared by both matrix setters and refilled from index 0 on
        // every call. Matrix4.val supplies all 16 floats.
        BufferUtils.copy(src.val, matrix, src.val.length, 0);
        gl.glUniformMatrix4fv(location, 1, transpose, matrix);
    }

    /**
     * Sets a matrix for the given uniform.
     * 
     * @param location the uniform location
     * @param src the matrix
     * @param transpose whether the matrix should be transposed
     */
    public void setUniformMatrix3 (int location, Matrix3 src, boolean transpose) {
        ((Buffer) matrix).clear();
        // Matrix3.val holds 9 floats, so only the first 9 slots of the shared buffer are used.
        BufferUtils.copy(src.val, matrix, src.val.length, 0);
        gl.glUniformMatrix3fv(location, 1, transpose, matrix);
    }

    /**
     * Sets an array of 3x3 matrices for the given uniform array.
     * 
     * @param location the uniform location
     * @param buffer buffer containing the matrix data
     * @param count the number of 3x3 matrices
     * @param transpose whether to transpose
     */
    public void setUniformMatrix3fv(int location, FloatBuffer buffer, int count, boolean transpose) {
        ((Buffer) buffer).position(0);
        // Rewound so GL reads from the first matrix; the buffer must hold at least count * 9
        // floats.
        gl.glUniformMatrix3fv(location, count, transpose, buffer);
    }

    /**
     * Sets an array of 4x4 matrices for the given uniform array.
     * 
     * @param location the uniform location
     * @param buffer buffer containing the matrix data
     * @param count the number of 4x4 matrices
     * @param transpose whether to transpose
     */
    public void setUniformMatrix4fv (int location, FloatBuffer buffer, int count, boolean transpose) {
        // GL reads from the buffer's current position, so the caller must rewind it. It must also
        // hold count * 16 floats.
        gl.glUniformMatrix4fv(location, count, transpose, buffer);
    }

    /**
     * Sets the vertex attribute data for the given location.
     * 
     * @param location the location
     * @param size the number of components, must be >= 1 and <= 4
     * @param type must be one GL20.GL_BYTE, GL20.GL_UNSIGNED_BYTE, GL20.GL_SHORT, GL20.GL_UNSIGNED_SHORT,
     * @param normalize whether values are normalized (integer types only)
     * @param stride the stride in bytes for successive values, must be >= 0. May be 0 for interleaved
     * vertex attributes
     * @param buffer the buffer of components.
     */
    public void setVertexAttribute (int location, int size, int type, boolean normalize, int stride, Buffer buffer) {
        checkManaged();
        // A client-side pointer, read directly from buffer, which requires that no GL_ARRAY_BUFFER
        // is bound.
        gl.glVertexAttribPointer(location, size, type, normalize, stride, buffer);
    }

    /** Sets the vertex attribute data for the given location.
     * 
     * @param location
     * @param size
     * @param type
     * @param normalize
     * @param stride
     * @param offset */
    public void setVertexAttribute (int location, int size, int type, boolean normalize, int stride, int offset) {
        checkManaged();
        // offset is a byte offset into the currently bound GL_ARRAY_BUFFER, for example one bound
        // by MeshData.bind().
        gl.glVertexAttribPointer(location, size, type, normalize, stride, offset);
    }

    /** Makes this the active shader program. */
    public void begin () {
        checkManaged();
        gl = Gdx.graphics.getGL20();
        gl.glUseProgram(program);
    }
    
    public void end () {
        // Unbinds whatever program is current, not only this one.
        gl.glUseProgram(0);
    }

    private void checkManaged () {
        // No managed state to verify.
    }

    @Override
    public void dispose() {
        // The program is unbound before shaders and program are deleted; the handle fields keep
        // their values afterwards.
        gl.glUseProgram(0);
        gl.glDeleteShader(vertexShaderHandle);
        gl.glDeleteShader(fragmentShaderHandle);
        gl.glDeleteProgram(program);        
    }

    /** Disables the vertex attribute array at the given location in the currently bound shader.
     * 
     * @param location the location. */
    public void disableVertexAttribute (int location) {
        checkManaged();
        // Acts on the currently used program, so call between begin() and end() with a location
        // from getAttributeLocation.
        gl.glDisableVertexAttribArray(location);
    }

    /**
     * Enables the vertex attribute array at the given location in the currently bound shader.
     * 
     * @param location the location.
     */
    public void enableVertexAttribute (int location) {
        checkManaged();
        gl.glEnableVertexAttribArray(location);
    }
}
