/*
 * Lists every AppCategory row from CategoryDbHelper as plain text. Three buttons are wired to
 * SaveStatListener, AddRecordListener and ClearRecordListener, each given this activity. The list
 * is drawn with showRecords, which re-reads the whole table every time it is called.
 */
package info.selmevia.android.AppTimer2Pro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class DBActivity extends Activity {
    public Context context;

    private TextView resultView;
    private Button saveButton;
    Random random;
    
    /**
     * Writes one line per AppCategory in the form id---name, packageList, xml, tag, createDate,
     * modifyDate.
     */
    final void showRecords(){
        // Looks up the view on every call, so it works however early it is first called.
        resultView = (TextView)this.findViewById(R.id.tvResult);

        CategoryDbHelper dbHelper = new CategoryDbHelper(context);
        List data = dbHelper.getAll();
        // With no rows the text ends up empty. Each row adds one newline-terminated line.
        String s = "";
        for(int i=0; i != data.size(); i++){
            AppCategory c = (AppCategory)data.get(i);
            s += c.id+"---";
            s += c.name+", ";
            s += c.packageList+", ";
            s += c.xml+", ";
            s += c.tag+", ";
            s += c.createDate+", ";
            s += c.modifyDate+", ";
            s += "\n";
        }
        
        resultView.setText(s);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before showRecords, because the database helper is built from it.
        context = this;
        setContentView(R.layout.db);
        
        saveButton = (Button) this.findViewById(R.id.btnSaveTodayStat);
        saveButton.setOnClickListener(new SaveStatListener(this));
        
        random = new Random();
        ((Button) this.findViewById(R.id.btnAdd)).setOnClickListener(new AddRecordListener(this));
        ((Button) this.findViewById(R.id.btnClear)).setOnClickListener(new ClearRecordListener(this));
        
        // The list is drawn at creation and again after each button.
        showRecords();
    }
}
