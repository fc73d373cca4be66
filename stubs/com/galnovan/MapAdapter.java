// Stand-in for the GIS engine's session adapter (com.galnovan, not available): what the map view needs for
// editing; the session (MapContext) is its own adapter.
package com.galnovan;

public interface MapAdapter {
	MapView getMapView();

	Object getAdapter(Class adapter);

	FeatureEditor getFeatureEditor();
}
