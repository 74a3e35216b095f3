/*
 * Standalone screen for trying the augmented-reality view with fixed sample data: a button builds
 * a launcher from a hard-coded JSON array and starts it behind a permission check. Permission
 * results from the system are forwarded to that launcher, and the post-permission callback hands
 * the support fragment manager to M2AAugRBusiness.
 */
package com.fenlara.lib.evvivo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.PermissionHelper;
import com.fenlara.wikitudelib.EvvivoActivity;

public class EvvivoTestActivity extends AppCompatActivity implements PermissionHelper.FragmentActionAfterCheckingPermissionCallback {

    /**
     * Null until the first button press and replaced on each press, so permission results go to
     * the latest launcher.
     */
    private EvvivoActivity.Builder evvivoBuilder;

    /**
     * Three sample points in which every value, numbers included, is a JSON string. The second and
     * third share the title POI#2 and myId 2 but have different coordinates; image and icon values
     * are local file and asset paths.
     */
    private final String pois =
            "[\n" +
                    "    {\n" +
                    "        \"altitude\": \"-32768.0\",\n" +
                    "        \"latitude\": \"41.58084610000001\",\n" +
                    "        \"title\": \"POI#1\",\n" +
                    "        \"subtitle\": \"This is the description of POI#1\",\n" +
                    "        \"longitude\": \"12.6642323\",\n" +
                    "        \"myId\": \"1\",\n" +
                    "        \"image\": \"/storage/emulated/0/Android/data/com.sampleapp.demo/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
                    "        \"fileName\": \"20\",\n" +
                    "        \"availability\": \"true\",\n" +
                    "        \"availabilityStatus\": \"2\",\n" +
                    "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
                    "        \"availabilityLabel\": \"icon\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"altitude\": \"-32768.0\",\n" +
                    "        \"latitude\": \"41.5804288\",\n" +
                    "        \"title\": \"POI#2\",\n" +
                    "        \"subtitle\": \"This is the description of POI#2\",\n" +
                    "        \"longitude\": \"12.6642323\",\n" +
                    "        \"myId\": \"2\",\n" +
                    "        \"image\": \"/storage/emulated/0/Android/data/com.sampleapp.demo/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
                    "        \"fileName\": \"20\",\n" +
                    "        \"availability\": \"true\",\n" +
                    "        \"availabilityStatus\": \"2\",\n" +
                    "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
                    "        \"availabilityLabel\": \"icon\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "        \"altitude\": \"-32768.0\",\n" +
                    "        \"latitude\": \"41.581103\",\n" +
                    "        \"title\": \"POI#2\",\n" +
                    "        \"subtitle\": \"This is the description of POI#2\",\n" +
                    "        \"longitude\": \"12.663331\",\n" +
                    "        \"myId\": \"2\",\n" +
                    "        \"image\": \"/storage/emulated/0/Android/data/com.sampleapp.demo/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
                    "        \"fileName\": \"20\",\n" +
                    "        \"availability\": \"true\",\n" +
                    "        \"availabilityStatus\": \"2\",\n" +
                    "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
                    "        \"availabilityLabel\": \"icon\"\n" +
                    "    }\n" +
                    "]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain a Button with id button, or the lookup below returns null and
        // setting the listener throws.
        setContentView(R.layout.activity_evvivo_test);

        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no item list, so EvvivoMainActivity draws from the JSON string. This
                // uses the base builder, so the launch override in EvvivoMainActivity.Builder,
                // which needs a MainActivity host, is not used.
                evvivoBuilder = new EvvivoActivity.Builder<>(EvvivoTestActivity.this, pois, EvvivoMainActivity.class, null);
                evvivoBuilder.startEvvivoWorldWithCheck();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arriving before any button press are dropped because no launcher exists yet.
        if (evvivoBuilder != null)
            evvivoBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        // The Object arguments received here are ignored; everything passed on is null except the
        // support fragment manager.
        M2AAugRBusiness augRBiz = new M2AAugRBusiness<>(null);
        augRBiz.retrieveAndBuildAugRealityFragment(getSupportFragmentManager(), null, null);
    }
}
