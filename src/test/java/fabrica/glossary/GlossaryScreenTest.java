/*
 * Signs a character into a local server without waiting for a chosen dna, then opens the glossary
 * from the in-game options and checks each category row against dnas.dat, which the test loads
 * itself. For each row that has dnas and is visible, tapping it must select that category and a
 * dna of it, and the dnas list must hold exactly the ids the file gives that category. A tapped
 * dna cell must then fill the details view, and Back must return to the options screen that opened
 * the glossary.
 */
package fabrica.glossary;

import static fabrica.ClientHarness.*;
import static fabrica.g2d.UIDriver.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Screen;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.type.CategoryType;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UIControl;
import fabrica.g2d.UILabel;
import fabrica.game.GameScreen;
import fabrica.game.hud.CharChooserScreen;
import fabrica.utils.Dao;
import fabrica.utils.StandardFileWrapper;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** The glossary, opened from the options during a game, lists the dnas of dnas.dat by category. */
public class GlossaryScreenTest {

	@Test
	public void eachCategoryListsItsDnasFromDnasDatAndATappedDnaShowsItsDetails() throws Exception {
		start("localhost", startServer(), false);
		// As enterAsNewCharacter, without waiting for the chosen dna: the glossary needs only the game.
		signIn("reader");
		// A width above zero means the Done button has been laid out, so the tap lands on it.
		waitFor(() -> game.getScreen() instanceof CharChooserScreen && button(stage(game.getScreen()), "Done").getActualWidth() > 0);
		onGl(() -> tap(stage(game.getScreen()), "Done"));
		waitFor(() -> game.getScreen() instanceof GameScreen);
		// The options screen is kept so the final Back can be checked to return to this same
		// instance.
		final Screen options = tapInOptions("Glossary");
		waitFor(() -> game.getScreen() instanceof GlossaryScreen && button(stage(game.getScreen()), "Resources") != null
				&& button(stage(game.getScreen()), "Resources").getActualWidth() > 0);
		final GlossaryScreen glossary = (GlossaryScreen) screen();
		final List<DnaCategory> categories = onGl(() -> items(glossary, "categoryView"));
		// The glossary shows one row for every entry of CategoryType.All.
		assertEquals(CategoryType.All.length, categories.size());

		DnaList file = new DnaList();
		new Dao<DnaList>().load(new StandardFileWrapper("game/Client/dnas.dat"), file);
		int shown = 0;
		for (final DnaCategory row : categories) {
			assertFalse(row.name.startsWith("["));
			TreeSet<Short> expected = new TreeSet<Short>();
			// Null slots in the file's dna array are skipped, and a sorted set makes the
			// comparison ignore order and duplicate ids.
			for (Dna d : file.dnas) if (d != null && d.category == row.category) expected.add(d.id);
			// Only the rows on screen can be tapped without scrolling the list.
			final UIControl button = onGl(() -> button(stage(glossary), row.name));
			if (expected.isEmpty() || !onGl(() -> onScreen(button))) continue;
			onGl(() -> tap(stage(glossary), button));
			// Waiting for a selected dna of this category, not only for the row, ensures the dnas
			// list has been refilled before it is read.
			waitFor(() -> glossary.selectedCategory == row && glossary.selectedDna != null && glossary.selectedDna.category == row.category);
			assertEquals(expected, onGl(() -> {
				TreeSet<Short> ids = new TreeSet<Short>();
				for (Dna dna : GlossaryScreenTest.<Dna>items(glossary, "dnasView")) ids.add(dna.id);
				return ids;
			}));
			// The total ensures at least one row was really checked, since rows that are empty or
			// off screen are skipped.
			shown += expected.size();
		}
		assertTrue(shown > 0);

		// This is the first dna of the last row that was tapped in the loop.
		final Dna dna = onGl(() -> GlossaryScreenTest.<Dna>items(glossary, "dnasView").get(0));
		onGl(() -> {
			// Clearing the selection first means the assertSame below can pass only if this tap
			// selected the dna.
			glossary.selectedDna = null;
			// Cells are matched by identity with the dna, through the collection view's children
			// read by reflection.
			for (Object cell : (Iterable<?>) field(field(glossary, "dnasView"), "children"))
				if (((DnaViewItem) cell).item == dna) tap(stage(glossary), (UIControl) cell);
		});
		assertSame(dna, glossary.selectedDna);
		DnaDetailsView details = (DnaDetailsView) field(glossary, "dnaDetailsView");
		assertEquals(dna.translatedName, onGl(() -> ((UILabel) field(details, "titleLabel")).getText()));
		assertTrue(onGl(() -> ((UILabel) field(details, "descriptionLabel")).getText()).startsWith("Health " + dna.health));

		onGl(() -> tap(stage(glossary), "Back"));
		assertSame(options, screen());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> items(GlossaryScreen glossary, String view) {
		return ((UICollectionView<T>) field(glossary, view)).items;
	}

}
