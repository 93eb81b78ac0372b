/*
 * Checks that the crop screen, opened on a JPEG file path, saves the area inside its crop frame as
 * a new JPEG and starts the post-editing screen with that file's path. The saved file's width and
 * height must match the crop frame exactly.
 */
package com.belnenia.ui.view.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.ui.discovery.DiscoveryEditActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GApp.class)
public class CropImageTest {

	/** 确定后带着裁出的 jpg 去发帖编辑页：文件在，大小就是框的大小 */
	@Test
	public void okOpensTheEditScreenWithTheCroppedFile() throws Exception {
		// A real 500x300 JPEG is written to the app's files folder, because the crop screen
		// decodes the file named by its "path" extra.
		File photo = new File(GApp.instance().getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent it = new Intent(GApp.instance(), CropImage.class).putExtra("path", photo.getPath());
		CropImage crop = Robolectric.buildActivity(CropImage.class, it).setup().get();
		// The frame is read before OK is pressed because the saved file is compared against it
		// afterwards; for this 500x300 photo the test expects a frame 240 pixels wide.
		Rect frame = ((CropImageView) crop.findViewById(R.id.image)).getCropRect();
		crop.findViewById(R.id.okBtn).performClick();

		Intent edit = shadowOf(crop).getNextStartedActivity();
		assertEquals(DiscoveryEditActivity.class.getName(), edit.getComponent().getClassName());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels, so this reads just the saved file's size.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(edit.getStringExtra("path"), size);
		assertEquals(240, frame.width());
		assertEquals(frame.width(), size.outWidth);
		assertEquals(frame.height(), size.outHeight);
	}
}
