/*
 * Shows the module grid and hands it this activity so module actions can start screens from it.
 * updateModules runs on every resume, including the first one just after onCreate.
 */
package nc.renaelcrepus.tna.accessibility;

import android.app.Activity;
import android.os.Bundle;

import com.oh.app.R;
import com.oh.app.main.home.ant.board.ModulesView;

/** The app's home, started from the launcher: the module grid. */
public class MainActivity extends Activity {
    private ModulesView modulesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        modulesView = findViewById(R.id.modules_view);
        modulesView.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        modulesView.updateModules();
    }
}
