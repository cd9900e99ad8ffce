/*
 * Checks that TestSkinnedMesh creates and draws five frames without throwing or GL errors.
 */
package fabrica.test;

import org.junit.Test;

public class TestSkinnedMeshTest {
	@Test
	public void drawsFramesWithoutErrors() throws Throwable {
		WindowFrames.run(new TestSkinnedMesh());
	}
}
