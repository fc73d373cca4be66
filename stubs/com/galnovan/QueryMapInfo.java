// Stand-in for the GIS engine's map-list query (com.galnovan, not available); the session's Context answers it.
package com.galnovan;

import com.galnovan.vo.MapName;

public interface QueryMapInfo {
	MapName[] getMapList() throws JGISException;
}
