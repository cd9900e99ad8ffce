/*
 * Projects a screen point through the camera's pick ray onto the ground plane y = 0, returning
 * world x in pos.x and world z in pos.y. pos.z is left as it was. Both methods write the shared
 * static intersection vector.
 */
package fabrica.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class ScreenToWorld {
	static final Plane xzPlane = new Plane(new Vector3(0,1,0), 0);
	static final Vector3 intersection = new Vector3();
	
	public static void toWorldCoords(Camera camera, float x, float y, Vector3 pos) {
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		pos.x = intersection.x;
		pos.y = intersection.z; 
	}

	public static void toWorldCoords(Camera camera, float x, float y, float gridSize, Vector3 pos) {
		Ray pickRay = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		if (gridSize > 0) {
			// Rounds to the nearest multiple: with gridSize 2, x 3.4 gives floor(2.2) = 2, so 4.
			pos.x = MathUtils.floor(intersection.x / gridSize + 0.5f) * gridSize;
			pos.y = MathUtils.floor(intersection.z / gridSize + 0.5f) * gridSize;
		} else {
			pos.x = intersection.x;
			pos.y = intersection.z;
		}
	}
	
}
