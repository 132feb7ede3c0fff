package com.evnevo.macautourism;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evnevo.stubs.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, the way Android would: the data server stand-in on a
 * local port (the app's fixed URLs reach it through http.proxyHost/http.proxyPort), then the
 * launcher LoadingActivity; the screen is written to target/screen.png. Not a test: it asserts
 * nothing and its name keeps it out of `mvn test`. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		int port = DataServer.start(new File("src/main/assets"), 0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View screen = loading.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("data server on port " + port + "; screen written to target/screen.png");
	}
}
