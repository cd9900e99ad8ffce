/*
 * Per-entity controller contract: reactions, frame updates and attack icon position.
 */
package fabrica.game.controller;

public interface Controller {
	void react(byte reaction);
	void update(float dt);

	int getAttackIconX();
	int getAttackIconY();
}
