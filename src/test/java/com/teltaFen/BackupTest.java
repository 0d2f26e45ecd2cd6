/*
 * Robolectric tests of the main tab's Export and Import menu items. Before each test, external
 * storage is mounted on a temporary folder, and the app's data folder is linked to the path the
 * data manager reads. Export is checked through the archive TeltaFen/teltaFen_data.anb and the
 * message dialog it shows. Import is checked through the file-picker dialog, the restart of
 * TabWidget, and the database rows and preferences that come back. shootTypes opens the training
 * tab, both to make the database exist and to count the shoot types it lists.
 */
package com.teltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	/**
	 * A fresh external storage root for each test, deleted afterwards, so backups never carry over
	 * between tests.
	 */
	@Rule public TemporaryFolder sd = new TemporaryFolder();
	Context app;
	TabWidget main;

	@Before
	public void mountAndMapDataFolder() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Export and import resolve their folder under this directory, so TeltaFen/ ends up inside
		// the temporary folder.
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		// DataManager reads <ANDROID_DATA>/data/com.teltaFen (set in the pom): link it to this app's data folder.
		Path link = Environment.getDataDirectory().toPath().resolve("data/com.teltaFen");
		Files.createDirectories(link.getParent());
		// createSymbolicLink fails if the path already exists, so any link left by an earlier test
		// is removed first.
		Files.deleteIfExists(link);
		// The target is the parent of the databases folder, the app's data folder, which also
		// holds shared_prefs.
		Files.createSymbolicLink(link, app.getDatabasePath("teltaFen.db").getParentFile().getParentFile().toPath());
		// TabWidget is built only after storage and the link are in place, since its menu actions
		// read both.
		main = Robolectric.buildActivity(TabWidget.class).setup().get();
	}

	private String clickMenu(int id) {
		Shadows.shadowOf(main).clickMenuItem(id);
		// Each menu action reports its result in an AlertDialog; its message is what the tests
		// compare with the string resources.
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private int shootTypes() {
		// Takes the intent that TabWidget registered for the "entrenamiento" tab and builds that
		// activity on its own, then counts the items of its shoot-type spinner.
		Intent tab = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getSpecByTag("entrenamiento")).getContentAsIntent();
		ActivityEntrenamiento entre = Robolectric.buildActivity(ActivityEntrenamiento.class, tab).setup().get();
		return ((Spinner) entre.findViewById(R.id.entre_SpinnerTirada)).getCount();
	}

	@Test
	public void exportWritesTheDatabaseToTheBackup() throws Exception {
		shootTypes(); // the database exists once a tab has read it
		assertEquals(app.getString(R.string.main_exportOk), clickMenu(R.id.main_exportar));
		// The archive must hold a teltaFen.db entry with content.
		try (ZipFile zip = new ZipFile(new File(sd.getRoot(), "TeltaFen/teltaFen_data.anb"))) {
			assertTrue(zip.getEntry("teltaFen.db").getSize() > 0);
		}

		// With storage unmounted, the same export must report an error instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(app.getString(R.string.main_exportError), clickMenu(R.id.main_exportar));
	}

	@Test
	public void failedExportsAndImportsAreReportedAsErrors() throws Exception {
		shootTypes();
		File backup = new File(sd.getRoot(), "TeltaFen/teltaFen_data.anb");
		assertTrue(backup.mkdirs()); // the backup file cannot be written
		assertEquals(app.getString(R.string.main_exportError), clickMenu(R.id.main_exportar));
		// The directory is removed so that the next failure comes from the preferences file alone.
		assertTrue(backup.delete());

		// The preferences file sits in shared_prefs next to the databases folder; it is replaced
		// by a directory so that it cannot be read into the archive.
		File prefs = new File(app.getDatabasePath("teltaFen.db").getParentFile().getParentFile(), "shared_prefs/preferencias.xml");
		prefs.delete();
		assertTrue(prefs.mkdirs()); // a file that cannot be read into the archive
		assertEquals(app.getString(R.string.main_exportError), clickMenu(R.id.main_exportar));
		assertTrue(prefs.delete());

		// That export wrote no valid archive, but the picker still lists the backup path. Item 0
		// is picked and the file is deleted before OK, so the import itself must fail.
		Shadows.shadowOf(main).clickMenuItem(R.id.main_importar);
		Dialog files = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) files.findViewById(R.id.main_fileMan_lv);
		// Lets the list lay out its rows before the item click.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Shadows.shadowOf(lv).performItemClick(0);
		assertTrue(backup.delete()); // gone before OK
		files.findViewById(R.id.main_fileMan_bOk).performClick();
		assertEquals(app.getString(R.string.main_importError),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void importUndoesChangesMadeAfterTheExport() throws Exception {
		// The spinner count before any change, compared again after the import.
		int before = shootTypes();
		SharedPreferences prefs = app.getSharedPreferences(Preferencias.PREFERENCIAS_NAME, Context.MODE_PRIVATE);
		String set = Preferencias.PREFERENCIAS.REC_SELEC_AJUSTES_SET.nombre;
		// Value 1 is in the backup, and value 2 is written after it; the import must bring back 1.
		prefs.edit().putLong(set, 1).commit();
		clickMenu(R.id.main_exportar);
		prefs.edit().putLong(set, 2).commit();
		Thread.sleep(1000);	// the import comes later: Robolectric keeps file times in whole seconds, and both files have one size
		// A file in the backup folder that is not a backup; the picker must leave it out.
		new File(sd.getRoot(), "TeltaFen/scores.pdf").createNewFile();
		DBwrapper db = new DBwrapper(app, "teltaFen.db", null);
		// Deleting every tiradas row empties the shoot-type spinner, which shows that the later
		// count comes from the import.
		db.getWritableDatabase().delete("tiradas", null, null);
		db.close();
		assertEquals(0, shootTypes());

		Shadows.shadowOf(main).clickMenuItem(R.id.main_importar);
		Dialog files = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.main_selectFile), Shadows.shadowOf(files).getTitle());
		ListView lv = (ListView) files.findViewById(R.id.main_fileMan_lv);
		assertEquals(1, lv.getCount()); // the PDF is not a backup
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Shadows.shadowOf(lv).performItemClick(0);
		files.findViewById(R.id.main_fileMan_bOk).performClick();

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.main_importOk), Shadows.shadowOf(done).getMessage().toString());
		// Confirming finishes the main activity and starts TabWidget again, so the restored data
		// is read anew.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(TabWidget.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, shootTypes());
		assertEquals(1, app.getSharedPreferences(Preferencias.PREFERENCIAS_NAME, Context.MODE_PRIVATE).getLong(set, -1));
	}
}
