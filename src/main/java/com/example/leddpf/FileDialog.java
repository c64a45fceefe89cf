package com.example.leddpf;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

// Picks a file: extras "dir" (the folder shown first) and "Filter" (the ending of the files listed);
// the result carries "RESULT_PATH", the file's absolute path.
public class FileDialog extends ListActivity {
	ArrayList<String> path;
	TextView myPath;
	String filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		myPath = (TextView) findViewById(R.id.path);
		filter = getIntent().getStringExtra("Filter");
		getDir(getIntent().getStringExtra("dir"));
	}

	void getDir(String dirPath) {
		File f = new File(dirPath == null ? "/" : dirPath);
		File[] files = f.listFiles();
		if (files == null) {
			Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_SHORT).show();
			f = new File("/");
			files = f.listFiles();
		}
		myPath.setText(f.getAbsolutePath());
		path = new ArrayList<String>();
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		if (f.getParent() != null)
			addItem(items, "../", f.getParent(), R.drawable.folder);
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory())
				addItem(items, file.getName() + "/", file.getPath(), R.drawable.folder);
			else if (filter == null || file.getName().endsWith(filter))
				addItem(items, file.getName(), file.getPath(), R.drawable.file);
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.file_dialog_row,
				new String[]{"key", "image"}, new int[]{R.id.fdrowtext, R.id.fdrowimage}));
	}

	void addItem(ArrayList<HashMap<String, Object>> items, String name, String file, int image) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("key", name);
		item.put("image", image);
		items.add(item);
		path.add(file);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(path.get(position));
		if (file.isDirectory()) {
			getDir(file.getPath());
		} else {
			setResult(RESULT_OK, getIntent().putExtra("RESULT_PATH", file.getAbsolutePath()));
			finish();
		}
	}
}
