// Stand-in for the GIS engine's attribute query (com.galnovan, not available): features of the open map whose
// name contains the keyword, as copies.
package com.galnovan;

import com.galnovan.vo.Feature;

import java.util.ArrayList;

public class QueryDB {
	private Context context;

	QueryDB(Context context) {
		this.context = context;
	}

	public ArrayList dimSearch(String keyword) throws JGISException {
		synchronized (MapStore.LOCK) {
			ArrayList features = context.openMap().getFeatures();
			ArrayList found = new ArrayList();
			String key = keyword.toLowerCase();
			for (int i = 0; i < features.size(); i++) {
				Feature f = (Feature) features.get(i);
				if (f.getName().toLowerCase().indexOf(key) >= 0) {
					found.add(f.copy());
				}
			}
			return found;
		}
	}
}
