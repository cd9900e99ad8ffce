/*
 * Builds a three-column glossary: a category list on the left, a grid of that category's entries
 * in the middle, and a details view on the right. The entry data file is read on a background
 * thread and published through a volatile field. render polls that field each frame, builds the
 * category rows once the data appears, and rebuilds the grid whenever a category tap raises the
 * update flag. Category taps only set state, so list rebuilding happens on the render thread. The
 * back button and the device back key both return to the screen given at construction.
 */
package fabrica.glossary;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.type.CategoryType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.i18n.Translate;
import fabrica.utils.BaseScreen;
import fabrica.utils.Dao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GlossaryScreen extends BaseScreen {
  private final Screen previousScreen;
  private final UIListView<DnaCategory> categoryView;
  private UIGridView<Dna> dnasView;
  private DnaDetailsView dnaDetailsView;
  /**
   * Written once by the loader thread; volatile so render sees the finished list.
   */
  private volatile DnaList dnaList;
  /**
   * Set when the category rows are built, so they are built only once.
   */
  private boolean loaded;
  DnaCategory selectedCategory;
  public Dna selectedDna;
  /**
   * Raised by a category tap and cleared by render when it rebuilds the grid.
   */
  private boolean updateItems;

  protected UIListener categoryClickListener = new UIListener() {
    @Override
    public void onTap(UIControl sender, float x, float y, int pointer) {
      // Only records the choice; render rebuilds the grid on its next frame.
      selectedCategory = ((DnaCategoryViewItem) sender).item;
      updateItems = true;
    }
  };

  protected UIListener dnaClickListener = new UIListener() {
    @Override
    public void onTap(UIControl sender, float x, float y, int pointer) {
      // An entry tap refreshes the details view immediately, unlike a category tap.
      selectedDna = ((DnaViewItem) sender).item;
      dnaDetailsView.refresh(selectedDna);
    }
  };

  public GlossaryScreen(Screen previousScreen) {
    this.previousScreen = previousScreen;

    // Each column takes a third of the screen width, scaled by the resolution's inverse factor.
    // The integer division drops the remainder first: 1201 pixels with invScale 1 gives 400.
    float width = Gdx.graphics.getWidth() / 3 * C.resolution.invScale;

    UIImage title = stage.add(new UIImage(Assets.hud.logo));
    title.setSize(300, 100);
    title.y.set(5, Position.BOTTOM);
    title.x.center();

    UIButton backButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
    backButton.setSize(280, 80);
    backButton.y.set(10, Position.BOTTOM);
    backButton.add(new UILabel(Translate.translate("Hud.Back"), Assets.font.normal, true));
    backButton.x.set(10, Position.LEFT);
    backButton.listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        close();
      }
    };
    stage.add(backButton);

    UIGroup main = new UIGroup();
    main.margin(10, 10, 10, 110);
    stage.add(main);

    categoryView = new UIListView<DnaCategory>() {
      @Override
      protected UICollectionViewItem<DnaCategory> createViewItem(DnaCategory category) {
        return new DnaCategoryViewItem(GlossaryScreen.this, categoryClickListener);
      }
    };
    categoryView.width.set(width - 10);

    UIScrollView categoriesList = new UIScrollView(categoryView);
    categoriesList.margin(5);

    UIGroup categoryGroup = new UIGroup();
    categoryGroup.add(new UIImage(Assets.hud.panel));
    categoryGroup.add(categoriesList);
    categoryGroup.width.set(width);

    main.add(categoryGroup);

    dnasView = new UIGridView<Dna>() {
      @Override
      protected UICollectionViewItem<Dna> createViewItem(Dna dna) {
        return new DnaViewItem(GlossaryScreen.this, dnaClickListener);
      }
    };
    dnasView.width.set(width - 10);

    UIScrollView dnasList = new UIScrollView(dnasView);
    dnasList.margin(5);

    UIGroup dnasGroup = new UIGroup();
    dnasGroup.add(new UIImage(Assets.hud.panel));
    dnasGroup.add(dnasList);
    dnasGroup.width.set(width - 20);
    dnasGroup.x.center();

    main.add(dnasGroup);

    dnaDetailsView = new DnaDetailsView();
    dnaDetailsView.width.set(width - 10);
    dnaDetailsView.x.set(0, Position.RIGHT);

    main.add(dnaDetailsView);

    // If reading fails, the stack trace is printed and the list is still published as it stands,
    // so the screen still leaves its waiting state.
    new Thread(new Runnable() {
      @Override
      public void run() {
        DnaList dnaList = new DnaList();

        try {
          Dao<DnaList> dao = new Dao<DnaList>();
          dao.load(C.internal("dnas.dat"), dnaList);
        } catch (IOException e) {
          e.printStackTrace();
        }

        GlossaryScreen.this.dnaList = dnaList;
      }
    }).start();

    // The device back key, which show arranges to catch, closes the screen; other keys get the
    // default handling.
    stage.getMainLayer().listener = new UIListener() {
      @Override
      public boolean onKeyPressed(UIControl sender, int keyCode) {
        boolean processed;

        if (keyCode == Input.Keys.BACK) {
          close();
          processed = true;
        } else {
          processed = super.onKeyPressed(sender, keyCode);
        }

        return processed;
      }
    };
  }

  @Override
  public void render(float delta) {
    GL20 gl = Gdx.gl20;

    gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    gl.glClearColor(0, 0, 0, 1);
    gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

    stage.spriteBatch.begin();
    // A full-screen background is drawn first, then the model, then the stage, so the UI panels
    // layer over the model.
    Assets.hud.textfieldFocused.draw(stage.spriteBatch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    stage.spriteBatch.end();

    dnaDetailsView.render(delta);
    stage.render(delta);

    if (dnaList != null) {
      if (!loaded) {
        loaded = true;
        // One row is built for each code in CategoryType.All, labelled by translating "Category."
        // plus the code's name.
        ArrayList<DnaCategory> categories = new ArrayList<DnaCategory>();

        for (byte category : CategoryType.All) {
          DnaCategory dnaCategory = new DnaCategory();
          dnaCategory.name = Translate.translate("Category." + CategoryType.asString(category));
          dnaCategory.category = category;
          categories.add(dnaCategory);
        }

        categoryView.setItems(categories);
      }

      // Keeps non-hidden entries of the selected category and translates each kept one before the
      // name sort reads translatedName.
      if (loaded && updateItems && selectedCategory != null) {
        updateItems = false;

        final ArrayList<Dna> items = new ArrayList<Dna>();

        for (Dna dna : dnaList.dnas) {
          if (dna != null) {
            if (dna.category != CategoryType.Hidden) {
              if (dna.category == selectedCategory.category) {
                items.add(dna);

                Translate.translate(dna);
              }
            }
          }
        }

        // Orders by category code, highest first, e.g. 3 before 1.
        Collections.sort(items, new Comparator<Dna>() {
          @Override
          public int compare(Dna dna, Dna dna2) {
            return dna.category > dna2.category ? -1 : (dna.category < dna2.category ) ? 1 : 0;
          }
        });

        // Names are compared only between entries of the same category; entries of different
        // categories compare as equal.
        Collections.sort(items, new Comparator<Dna>() {
          @Override
          public int compare(Dna dna, Dna dna2) {
            int value = 0;

            if (dna.category == dna2.category) {
              value = dna.translatedName.compareTo(dna2.translatedName);
            }

            return value;
          }
        });

        dnasView.setItems(items);

        // A category may have no entries
        if (!items.isEmpty()) {
          // The first entry becomes the selection and fills the details view. With an empty
          // category, the previous selection and details stay as they were.
          selectedDna = items.get(0);
          dnaDetailsView.refresh(selectedDna);
        }
      }
    }
  }

  @Override
  public void show() {
    C.audio.stopMusic(false);
    // Stops the system from handling the back key itself, so the main layer's listener receives
    // it.
    Gdx.input.setCatchBackKey(true);
    super.show();
  }

  @Override
  public void hide() {
    super.hide();
  }

  public void close() {
    C.navigate(previousScreen);
  }

  @Override
  public void resume() {
    // The details view builds a new renderer on resume, since graphics resources may not survive a
    // pause.
    dnaDetailsView.reload();
  }
}
