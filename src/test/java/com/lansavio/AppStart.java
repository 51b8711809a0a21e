/*
 * Drives the app through HomeTest.openMain and uses Waits.until to wait for the goods adapter to
 * fill. It then reads the tab titles, the search box text and up to four goods titles from the
 * views on screen. Finally the decor view is measured and laid out at 360 by 640 pixels, the same
 * numbers as the screen qualifier. It is drawn into an ARGB bitmap and saved as a PNG.
 */
package com.lansavio;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lansavio.activity.MainActivity;
import com.lansavio.data.Promotions.Promotion;
import com.yiauv.fuli.apps.android.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android would, with the API stand-in up, follows it to the main
 * screen, prints what that screen shows and writes target/main-screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = HomeTest.openMain();
        View root = main.getWindow().getDecorView();
        EasyRecyclerView list = root.findViewById(R.id.recyclerView);
        RecyclerArrayAdapter<?> goods = (RecyclerArrayAdapter<?>) list.getRecyclerView().getAdapter();
        // Goods arrive asynchronously, so printing before this would list none.
        Waits.until(() -> goods.getCount() > 0);

        TabLayout tabs = root.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(' ');
        System.out.println("Main screen tabs: " + titles.toString().trim());
        System.out.println("Search box: " + ((TextView) root.findViewById(R.id.search)).getText());
        // Math.min caps the loop at four, so a shorter list prints only the goods it has.
        for (int i = 0; i < Math.min(4, goods.getCount()); i++) {
            System.out.println("Goods " + (i + 1) + ": " + ((Promotion) goods.getAllData().get(i)).getDTitle());
        }

        // Exact specs force the root to 360 by 640 whatever its layout params ask; without measure
        // and layout the views have no size and nothing would be drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // Native graphics mode on the class is what makes this draw produce real pixels.
        root.draw(new Canvas(shot));
        // try-with-resources closes the file even if compress throws; the target directory must
        // already exist or the stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
