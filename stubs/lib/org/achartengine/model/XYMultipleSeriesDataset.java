// Stand-in for achartengine's org.achartengine.model.XYMultipleSeriesDataset (not served by any
// registry): the series of one chart, in the order they were added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}
}
