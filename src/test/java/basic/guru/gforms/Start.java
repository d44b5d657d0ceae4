package basic.guru.gforms;

import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start (see README): the launch screen on the sample forms of stubs/, on a device with one
 * Google account; it prints what the screen shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory. A missing file or "forms" key throws and
        // fails the test.
        String sample = new String(Files.readAllBytes(Paths.get("stubs/sample-forms.json")), StandardCharsets.UTF_8);
        writeData(new JSONObject(sample).getJSONArray("forms"));
        LaunchActivity activity = launch();
        System.out.println("\nThe launch screen shows:\n" + texts((GridView) activity.findViewById(R.id.gridView_forms)));
    }
}
