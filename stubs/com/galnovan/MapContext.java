// Stand-in for the GIS engine's map session (com.galnovan, not available): one view state (Context) with its
// renderer and tools; all sessions share the map catalogue.
package com.galnovan;

public class MapContext implements MapAdapter {
	private static MapContext instance = null;

	private Context context = new Context();
	private MapView mapView = new MapView(context);
	private Search search = new Search(context);
	private Measure measure = new Measure(context);
	private Analyse analyse = new Analyse(context);
	private QueryDB queryDB = new QueryDB(context);
	private QueryMap queryMap = new QueryMap();
	private MapEdit mapEdit = new MapEdit(context);
	private FeatureEditor featureEditor = new FeatureEditor(context);

	private MapContext() {
	}

	/**
	 * A new, independent session; fails when the map catalogue cannot be read.
	 */
	public static MapContext createInstance() throws JGISException {
		MapStore.get();
		return new MapContext();
	}

	/**
	 * The shared default session.
	 */
	public static MapContext getInstance() {
		synchronized (MapStore.LOCK) {
			if (instance == null) {
				instance = new MapContext();
			}
			return instance;
		}
	}

	public Context getContext() {
		return context;
	}

	public MapView getMapView() {
		return mapView;
	}

	public Search getSearch() {
		return search;
	}

	public Measure getMeasure() {
		return measure;
	}

	public Analyse getAnalyse() {
		return analyse;
	}

	public QueryDB getQueryDB() {
		return queryDB;
	}

	public QueryMap getQueryMap() {
		return queryMap;
	}

	public FeatureEditor getFeatureEditor() {
		return featureEditor;
	}

	public Object getAdapter(Class adapter) {
		return adapter == MapEdit.class ? mapEdit : null;
	}
}
