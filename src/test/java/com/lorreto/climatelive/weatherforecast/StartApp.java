package com.lorreto.climatelive.weatherforecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from its launcher activity, against the stub web services:
 * the settings screen, Done, then Home. Prints what Home shows and saves it as target/home.png.
 * Run it with: mvn test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity home = AppTestSupport.launchHome();
        View page = AppTestSupport.waitForWeather(home);
        System.out.println("Home shows: " + AppTestSupport.toolbarTitle(home) + " | "
                + AppTestSupport.text(page, R.id.tvTemperature) + "°" + AppTestSupport.text(page, R.id.tvTypeTemperature)
                + " | " + AppTestSupport.text(page, R.id.tvSummary));

        // Lays the window out at a fixed 1080×1920, the same size as the bitmap it is drawn into.
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing real pixels needs the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
