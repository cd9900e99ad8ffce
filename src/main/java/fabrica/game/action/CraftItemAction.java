package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.action.Craft;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.game.FloodManager;
import fabrica.game.LocalEntity;
import fabrica.game.hud.RecipeItem;
import fabrica.utils.Log;

/**
 * Batches non-morph craft requests. Each execute adds one to the shared craft amount and restarts
 * a quiet window on a worker thread.
 */
public class CraftItemAction implements ItemAction, Runnable
{
	Craft craft = new Craft();

	@Override
	public Drawable getIcon(LocalEntity entity, ItemState itemState)
	{
		Drawable hudIcon = null;

		if (entity == C.context.player)
		{
			RecipeItem item = (RecipeItem) itemState;

			// The icon depends on the crafting mode
			RecipeItem.CraftingMode craftingMode = item.craftingMode;
			if (craftingMode == RecipeItem.CraftingMode.Drop)
				hudIcon = Assets.hud.iconCraftDrop;
			else if (craftingMode == RecipeItem.CraftingMode.Morph)
				hudIcon = Assets.hud.iconCraftMorph;
			else
				hudIcon = Assets.hud.iconCraftPick;
		}

		return hudIcon;
	}

	private int waiting;
	private Thread thread;

	@Override
	public synchronized void execute(LocalEntity actor, ItemState itemState)
	{
		// Repeated craft requests made while waiting are batched into a
		// single command.
		if (itemState.amount <= 0 || craft.amount >= 100)
			return;

		// Decrement from the stacked amount.
		itemState.amount--;

		craft.amount++;
		RecipeItem recipeItem = (RecipeItem) itemState;
		recipeItem.craftingAmount = craft.amount;

		// Set up the command; at most 100 copies are accumulated per command.
		craft.recipeDnaId = itemState.dnaId;
		craft.crafterId = itemState.ownerId;
		craft.recipeIndex = recipeItem.recipeIndex;
		craft.toId = C.context.player.id;

		if (recipeItem.recipe.morphCrafter)
		{
			// Morph crafters are sent right away, one at a time.
			waiting = 0;

			// When refused, the pending amount is dropped.
			if (!FloodManager.allowed(FloodManager.ContainerAction, 3000))
			{
				craft.amount = 0;
				return;
			}

			if (C.session != null)
			{
				if (Log.verbose)
					Log.v("Crafting (morph crafter) DnaId=" + craft.recipeDnaId);

				// Always a single copy, whatever had accumulated.
				craft.amount = 1;
				C.session.send(Events.Craft, craft);
			}

			craft.amount = 0;
		} else
		{
			// Wait a few ticks to collect more crafting amounts
			waiting = 3;

			// Only one worker runs at a time; later calls just reset waiting, which extends the
			// wait.
			if (thread == null)
			{
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	@Override
	public synchronized void run()
	{
		// Three ticks of 200 ms give 600 ms after the last request before sending. The wait lets
		// requests in; from the send to the reset they wait for the lock, so none is lost.
		while (waiting > 0)
		{
			try
			{
				wait(200);
			} catch (InterruptedException e)
			{
			}

			waiting--;
		}

		if (C.session != null)
		{
			if (Log.verbose)
				Log.v("Crafting " + craft.amount + " DnaId=" + craft.recipeDnaId);

			C.session.send(Events.Craft, craft);
		}

		// Reset after sending so the next batch starts from zero. The thread is cleared last so a
		// new worker can start.
		craft.amount = 0;
		thread = null;
	}
}
