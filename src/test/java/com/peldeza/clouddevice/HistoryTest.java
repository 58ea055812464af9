package com.peldeza.clouddevice;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import com.peldeza.clouddevice.database.SensorDataRepository;
import com.peldeza.clouddevice.database.SensorReading;
import com.peldeza.clouddevice.history.DataGraph;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class HistoryTest extends AppTest {

	@Test
	public void probe() {
		System.out.println("PROBE now=" + System.currentTimeMillis() + " real=" + java.time.Instant.now().toEpochMilli()
				+ " gm=" + org.robolectric.shadows.ShadowView.class);
		SensorDataRepository.saveDevice("AA:BB:CC:DD:EE:FF", "Desk tag");
		int id = SensorDataRepository.getDeviceIdByAddress("AA:BB:CC:DD:EE:FF");
		settings.edit().putInt("current_device_id", id).commit();
		long now = System.currentTimeMillis();
		SensorDataRepository.insertLog(id, new SensorReading(now - 60000, 60, 30, 8));
		MainScreenActivity main = startToMainScreen();
		main.findViewById(R.id.btn_history).performClick();
		host.run(1500);
		DataGraph t = (DataGraph) main.findViewById(R.id.temp);
		System.out.println("PROBE graph " + t + " " + (t == null ? "" : t.getWidth() + "x" + t.getHeight()));
		if (t != null) {
			Bitmap b = ((BitmapDrawable) t.getBackground()).getBitmap();
			System.out.println("PROBE bmp " + b.getWidth() + "x" + b.getHeight() + " px " + Integer.toHexString(b.getPixel(5, 5)));
		}
		View d = main.getWindow().getDecorView();
		System.out.println("PROBE decor " + d.getWidth() + "x" + d.getHeight());
	}
}
