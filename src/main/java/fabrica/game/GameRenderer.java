/*
 * Gathers renderables into fixed layers during a frame and draws them in layer order, setting the
 * GL state each layer needs. During a frame, callers run calculateVisibility and then draw, or use
 * drawAlways to skip both culling and the limit. render draws the light buffer, the terrain and
 * every layer, then empties all layers and resets the draw counter, so each submission lasts one
 * frame. Zoom, culling width, draw limit and fade distance are chosen once from the screen
 * resolution. The constructor reads C.context.terrain, so the game context must exist before a
 * renderer is built.
 */
package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.GameAssets;
import fabrica.g2d.Resolution;
import fabrica.g3d.Renderable;
import fabrica.game.renderer.DecoratorRenderer;
import fabrica.game.renderer.LightRenderer;
import fabrica.game.renderer.MeshRenderer;
import fabrica.game.renderer.SkinnedMeshRenderer;
import fabrica.game.renderer.WaterRenderer;
import fabrica.game.renderer.terrain.TerrainRenderer;
import fabrica.game.renderer.terrain.TerrainRendererHi;

public class GameRenderer implements Disposable {
    private static final float CAM_VISION = 11.5f;
    /**
     * Held as a squared distance so it can be compared against dst2 without a square root: the
     * terrain refreshes once the viewer has moved 11.5 units or more.
     */
    static final float TERRAIN_RANGE = 11.5f * 11.5f;

    private int drawCount;
    private int lastRenderCount;
    private final Layer[] renderables;
    private final Vector2 lastTerrainPos;
    private final Vector2 viewerPos;
    public boolean terrainEnabled;

    private final float zoom;
    private final float cullingFactor;
    private int drawLimit;
    private float visibilityDistance;
    public final Vector3 cameraOffset;
    public final Camera camera;
    protected final LightRenderer lightRenderer;
    private final DecoratorRenderer decoratorRenderer;
    private final WaterRenderer waterRenderer;
    private final MeshRenderer meshRenderer;
    private final SkinnedMeshRenderer skinnedMeshRenderer;
    private final TerrainRenderer terrainRenderer;

    public GameRenderer(FileHandle baseDirectory) {
        terrainEnabled = true;
        renderables = new Layer[Layer.Count];
        // Starts far from any viewer position so the first render always triggers a terrain
        // refresh; the constructor later pushes it to (-101000, -101000).
        lastTerrainPos = new Vector2(-1000, -1000);
        viewerPos = new Vector2();

        // Shared game assets are created only if no earlier renderer has created them.
        if (Assets.game == null) {
            Assets.game = new GameAssets();
        }

        // Three quality tiers: small screens, desktop, and everything else.
        if (C.resolution.isSmallScreen()) {
            zoom = .75f;
            cullingFactor = 1f;
            drawLimit = 1000;
            visibilityDistance = 2.5f;
        } else if (C.resolution == Resolution.Desktop) {
            zoom = 1.3f;
            cullingFactor = 3f;
            drawLimit = 5000;
            visibilityDistance = 8.0f;
        } else {
            visibilityDistance = 3.0f;
            drawLimit = 2500;
            zoom = 1f;
            cullingFactor = 1.45f;
        }
        // Matches the camera's starting position, so camera position minus this offset gives the
        // ground point being viewed; on desktop zoom 1.3 it is (19.5, 33.8, 19.5).
        cameraOffset = new Vector3(15f, 26.0f, 15f).scl(zoom);

        for (int i = 0; i < Layer.Count; i++) {
            renderables[i] = new Layer();
        }

        lightRenderer = new LightRenderer();
        decoratorRenderer = new DecoratorRenderer(baseDirectory);
        waterRenderer = new WaterRenderer(baseDirectory);
        meshRenderer = new MeshRenderer(baseDirectory);
        skinnedMeshRenderer = new SkinnedMeshRenderer(baseDirectory);
        terrainRenderer = new TerrainRendererHi(C.context.terrain, baseDirectory);

        // Narrow 27-degree field of view, paired with the distant offset camera.
        camera = new PerspectiveCamera(27, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        camera.position.set(15f, 26f, 15f).scl(zoom);
        camera.far = 500f;
        camera.lookAt(new Vector3(0, 0, 0));
        lastTerrainPos.add(-100000, -100000);
    }

    /**
     * Starts by setting the factor to 0, so returning early on either axis test makes draw reject
     * the renderable.
     */
    public void calculateVisibility(Renderable renderable) {
        renderable.visibilityFactor = 0f;
        // Distance along x from the viewed ground point, shifted by 2; the threshold is 1.2 times
        // bounds.x plus cullingFactor times 11.5, for example 34.5 plus the bounds term on
        // desktop.
        float dx = renderable.spatial.position.x - camera.position.x + cameraOffset.x + 2f;
        float bx = renderable.spatial.bounds.x * 1.2f + cullingFactor * CAM_VISION;
        if (dx * dx > bx * bx) {
            return;
        }
        float dz = renderable.spatial.position.z - camera.position.z + cameraOffset.z + 2f;
        // The z test uses the same bounds.x-based threshold as the x test.
        float bz = renderable.spatial.bounds.x * 1.2f + cullingFactor * CAM_VISION;
        if (dz * dz > bz * bz) {
            return;
        }
        // Sort key: a dot product of the camera's and the renderable's x/z positions, not a true
        // distance.
        renderable.distanceToObserver = camera.position.x * renderable.spatial.position.x + camera.position.z * renderable.spatial.position.z;
        float dst = (float) Math.sqrt(dx * dx + dz * dz);
        // Renderables beyond visibilityDistance stay drawable with a reduced factor; with distance
        // 3 and dst 6 the factor is 0.5.
        if (dst > visibilityDistance) {
            renderable.visibilityFactor = visibilityDistance / dst;
        } else {
            renderable.visibilityFactor = 1f;
        }
    }

    /**
     * Accepts only renderables with a positive factor while the frame total, counted across all
     * layers, is below drawLimit; render resets the count.
     */
    public boolean draw(Renderable renderable) {
        if (renderable.visibilityFactor > 0 && drawCount < drawLimit) {
            renderables[renderable.layer].add(renderable);
            drawCount++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not count toward drawLimit and sets full visibility regardless of distance.
     */
    public boolean drawAlways(Renderable renderable) {
        renderable.distanceToObserver = camera.position.x * renderable.spatial.position.x + camera.position.z * renderable.spatial.position.z;
        renderables[renderable.layer].add(renderable);
        renderable.visibilityFactor = 1f;
        return true;
    }

    public void render(Environment environment) {

        // viewerPos.y holds the world z coordinate, because the viewer lives on the ground plane.
        viewerPos.x = camera.position.x - cameraOffset.x;
        viewerPos.y = camera.position.z - cameraOffset.z;

        // LIGHT
        environment.lights.setOrigin(viewerPos.x, viewerPos.y);
        // Lights are rendered first because their frame buffer texture is bound to unit 1 later
        // for the other passes.
        lightRenderer.render(environment.lights, viewerPos.x, viewerPos.y);

        final GL20 gl = Gdx.gl20;
        camera.update();

        gl.glEnable(GL20.GL_DEPTH_TEST);

        // TERRAIN
        if (terrainEnabled) {
            gl.glDisable(GL20.GL_CULL_FACE);
            gl.glDisable(GL20.GL_BLEND);

            // Terrain geometry is rebuilt only after the viewer moves TERRAIN_RANGE away from the
            // last refresh point.
            if (lastTerrainPos.dst2(viewerPos) >= TERRAIN_RANGE) {
                lastTerrainPos.set(viewerPos);
                terrainRenderer.refresh(viewerPos);
            }

            terrainRenderer.render(camera.combined, C.context.environment.lights, lightRenderer);
        }

        gl.glEnable(GL20.GL_CULL_FACE);
        gl.glEnable(GL20.GL_BLEND);
        gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // TEXTURES, LIGHT BUFFER, WATER
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
        lightRenderer.frameBuffer.getColorBufferTexture().bind();

        if (!C.settings.lowEndMode) {
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE2);
            Assets.terrain.water.bind();
        }

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        Assets.game.texture.bind();

        lastRenderCount = 0;

        for (int l = 0; l < Layer.Count; l++) {
            Layer layer = renderables[l];

            if (layer.size <= 0) continue;

            // SORTING
            if (l >= Layer.LowStatic && !C.settings.lowEndMode) {
                QuickSort.quickSort(layer.items, 0, layer.size - 1);
            }

            // WATER
            if (l == Layer.Water && !C.settings.lowEndMode) {
                waterRenderer.begin(Assets.game.terrainMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    waterRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                waterRenderer.end();

                // DECORATOR (also terrain, and water in low end mode)
            } else if (l == Layer.Terrain || l == Layer.LowDecorator || l == Layer.Water || l == Layer.HighDecorator) {
                decoratorRenderer.begin(Assets.game.terrainMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    decoratorRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                decoratorRenderer.end();

                // SKINNED
            } else if (l == Layer.LowSkinned || l == Layer.HighSkinned) {
                skinnedMeshRenderer.begin(Assets.game.skinnedMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    // Renderables without a skin are skipped and not counted in lastRenderCount.
                    if (renderable.skin == null) continue;
                    environment.lights.apply(renderable);
                    skinnedMeshRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                skinnedMeshRenderer.end();

                // PARTICLES
            } else if (l == Layer.Particle) {
                // Particles are drawn without depth testing, which is turned back on afterwards.
                gl.glDisable(GL20.GL_DEPTH_TEST);
                meshRenderer.begin(Assets.game.staticMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    environment.lights.apply(renderable);
                    meshRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                meshRenderer.end();
                gl.glEnable(GL20.GL_DEPTH_TEST);

                // ADDITIVE
            } else if (l == Layer.LowAdditive) {
                // Additive blending for this layer; the normal alpha blend is restored after it.
                gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                meshRenderer.begin(Assets.game.staticMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    environment.lights.apply(renderable);
                    meshRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                meshRenderer.end();
                gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                // HIGH_ADDITIVE
            } else if (l == Layer.Additive) {
                // Like LowAdditive, but the depth test is also turned off, so these draw over
                // everything before them.
                gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                gl.glDisable(GL20.GL_DEPTH_TEST);
                meshRenderer.begin(Assets.game.staticMeshData, environment);
                for (int j = 0; j < layer.size; j++) {
                    Renderable renderable = layer.items[j];
                    environment.lights.apply(renderable);
                    meshRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                meshRenderer.end();
                gl.glEnable(GL20.GL_DEPTH_TEST);
                gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                // STATIC
            } else {
                // Reached by LowStatic and HighStatic.
                meshRenderer.begin(Assets.game.staticMeshData, environment);
                for (int i = 0; i < layer.size; i++) {
                    Renderable renderable = layer.items[i];
                    environment.lights.apply(renderable);
                    meshRenderer.render(renderable, camera.combined);
                    lastRenderCount++;
                }
                meshRenderer.end();
            }
        }

        // Unbinds the vertex and index buffers so later GL code does not inherit the renderers'
        // buffers.
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Layers and the draw counter are reset so the next frame starts empty and with the full
        // drawLimit.
        for (int i = 0; i < Layer.Count; i++) {
            renderables[i].clear();
        }
        drawCount = 0;
    }

    /**
     * Number of renderables actually drawn by the last render call, excluding skinned entries
     * without a skin.
     */
    public int getLastRenderCount() {
        return lastRenderCount;
    }

    @Override
    public void dispose() {
        // Releases only the sub-renderers; the camera and the shared Assets.game are left alone.
        lightRenderer.dispose();
        meshRenderer.dispose();
        skinnedMeshRenderer.dispose();
        decoratorRenderer.dispose();
        waterRenderer.dispose();
        terrainRenderer.dispose();
    }
}
