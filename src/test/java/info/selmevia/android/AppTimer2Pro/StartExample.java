/*
 * Captures one screenshot per action-bar tab. After startApp, each tab is selected and idle()
 * runs. The window's decor view is then drawn into a bitmap and saved under target/screens as
 * index-name.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package info.selmevia.android.AppTimer2Pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start command: starts the app as the system would and writes a PNG of each of the six tabs to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {
	@Test
	public void start() throws Exception {
		AppTimerActivity activity = startApp();
		ActionBar bar = activity.getSupportActionBar();
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			idle();
			String name = bar.getTabAt(i).getText().toString();
			System.out.println("Tab " + i + ": " + name);
			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's own size, so the view must already be laid out.
			// PNG is lossless, so the quality of 100 has no effect.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
