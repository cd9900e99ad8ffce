/*
 * Controller that does nothing each frame and ignores reactions, reporting attack icon cell (1,
 * 1).
 */
package fabrica.game.controller;

public class DefaultController implements Controller {

    @Override
    public void update(float dt) {

    }

    @Override
    public void react(byte reaction) {

    }

    @Override
    public int getAttackIconX() {
        return 1;
    }

    @Override
    public int getAttackIconY() {
        return 1;
    }
}
