// Stand-in for the GIS engine's renderer and navigation (com.galnovan, not available): every method changes the
// session's view, then draws the open map with Java2D into a TYPE_3BYTE_BGR image of the session's image size and
// returns its bytes (rows top-down, B,G,R per pixel). Drawing order: polygons, lines, points with names, features
// being edited, highlighted features. The overview (drawMiniMap) has no names.
package com.galnovan;

import com.galnovan.util.CoordConverter;
import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.HashSet;

public class MapView {
	private static final Color BACKGROUND = new Color(0xF4F1EA);
	private static final Color EDITED = new Color(0xFF8C00);
	private static final Color HIGHLIGHT = Color.RED;
	private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);

	private Context context;

	MapView(Context context) {
		this.context = context;
	}

	public byte[] repaint() throws JGISException {
		synchronized (MapStore.LOCK) {
			return render(context.openMap(), context.getMapExtent(), context.getImageExtent(), context.highlights(),
					context.editedFeatures(), true);
		}
	}

	public byte[] zoomWhole() throws JGISException {
		synchronized (MapStore.LOCK) {
			context.setFittedExtent(Context.wholeExtent(context.openMap(), context.getImageExtent()));
			return repaint();
		}
	}

	/**
	 * Centres on the pixel and halves the visible width.
	 */
	public byte[] zoomIn(short px, short py) throws JGISException {
		return zoomAt(px, py, 0.5);
	}

	/**
	 * Centres on the pixel and doubles the visible width.
	 */
	public byte[] zoomOut(short px, short py) throws JGISException {
		return zoomAt(px, py, 2.0);
	}

	public byte[] zoomInByRect(short left, short right, short top, short bottom) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			MapExtent ext = context.getMapExtent();
			ImageExtent img = context.getImageExtent();
			Coord nw = CoordConverter.toCoord(left, top, ext, img);
			Coord se = CoordConverter.toCoord(right, bottom, ext, img);
			context.setMapExtent(new MapExtent(nw.getX(), se.getY(), se.getX(), nw.getY()));
			return repaint();
		}
	}

	/**
	 * Moves the map with the mouse: dx, dy in pixels.
	 */
	public byte[] pan(short dx, short dy) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			MapExtent ext = context.getMapExtent();
			double res = ext.getWidth() / context.getImageExtent().getWidth();
			ext = new MapExtent(ext.getWest() - dx * res, ext.getSouth() + dy * res, ext.getEast() - dx * res,
					ext.getNorth() + dy * res);
			context.setFittedExtent(ext);
			return repaint();
		}
	}

	/**
	 * Moves the view centre by dx, dy in map units.
	 */
	public byte[] pan(double dx, double dy) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			MapExtent ext = context.getMapExtent();
			ext = new MapExtent(ext.getWest() + dx, ext.getSouth() + dy, ext.getEast() + dx, ext.getNorth() + dy);
			context.setFittedExtent(ext);
			return repaint();
		}
	}

	public byte[] zoom(MapExtent extent) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			context.setMapExtent(extent);
			return repaint();
		}
	}

	/**
	 * The whole named map, fitted like zoomWhole into an image of the given size. The session's own extent (the
	 * third argument, as the overview passes it) plays no part: an overview always shows the whole map.
	 */
	public byte[] drawMiniMap(String mapName, ImageExtent image, MapExtent extent) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = MapStore.get().getMap(mapName);
			return render(map, Context.wholeExtent(map, image), image, new ArrayList(), new ArrayList(), false);
		}
	}

	private byte[] zoomAt(short px, short py, double factor) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			MapExtent ext = context.getMapExtent();
			Coord centre = CoordConverter.toCoord(px, py, ext, context.getImageExtent());
			double halfW = ext.getWidth() * factor / 2.0;
			double halfH = ext.getHeight() * factor / 2.0;
			context.setFittedExtent(new MapExtent(centre.getX() - halfW, centre.getY() - halfH, centre.getX()
					+ halfW, centre.getY() + halfH));
			return repaint();
		}
	}

	private static byte[] render(MapInfo map, MapExtent ext, ImageExtent img, ArrayList highlights,
			ArrayList edited, boolean names) throws JGISException {
		if (img.getWidth() <= 0 || img.getHeight() <= 0) {
			throw new JGISException("图像尺寸无效: " + img.getWidth() + "x" + img.getHeight());
		}
		MapStore store = MapStore.get();
		BufferedImage image = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(LABEL_FONT);
			g.setColor(BACKGROUND);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			Painter p = new Painter(g, ext, img);

			HashSet editedIds = new HashSet();
			for (int i = 0; i < edited.size(); i++) {
				editedIds.add(Long.valueOf(((Feature) edited.get(i)).getId()));
			}
			ArrayList features = map.getFeatures();
			for (int type = 2; type >= 0; type--) {
				for (int i = 0; i < features.size(); i++) {
					Feature f = (Feature) features.get(i);
					if (f.getFeatureType().getValue() == type && !editedIds.contains(Long.valueOf(f.getId()))) {
						ClassInfo info = store.getClassInfo(f.getClassId());
						p.draw(f, info == null ? Color.GRAY : new Color(info.getColor()), info != null && info.isRoad()
								? 3f : 1.5f, true, names);
					}
				}
			}
			for (int i = 0; i < edited.size(); i++) {
				p.draw((Feature) edited.get(i), EDITED, 3f, true, true);
			}
			for (int i = 0; i < highlights.size(); i++) {
				p.draw((Feature) highlights.get(i), HIGHLIGHT, 4f, false, false);
			}
		} finally {
			g.dispose();
		}
		return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
	}

	/**
	 * Draws features with the pixel mapping of CoordConverter, in double precision.
	 */
	private static class Painter {
		private Graphics2D g;
		private double west, north, sx, sy;

		Painter(Graphics2D g, MapExtent ext, ImageExtent img) {
			this.g = g;
			west = ext.getWest();
			north = ext.getNorth();
			sx = img.getWidth() / ext.getWidth();
			sy = img.getHeight() / ext.getHeight();
		}

		/**
		 * fill: polygons get a light fill; label: the name is written.
		 */
		void draw(Feature f, Color color, float width, boolean fill, boolean label) {
			int type = f.getFeatureType().getValue();
			if (type == 0) {
				double x = px(f.getMarkLoc()), y = py(f.getMarkLoc());
				double r = width + 1;
				g.setColor(color);
				g.fill(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
				g.setColor(Color.DARK_GRAY);
				g.draw(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
				if (label) {
					g.setColor(Color.BLACK);
					g.drawString(f.getName(), (float) (x + r + 2), (float) (y + 4));
				}
				return;
			}
			Coord[][] parts = f.getParts();
			Path2D.Double path = new Path2D.Double();
			for (int i = 0; i < parts.length; i++) {
				for (int j = 0; j < parts[i].length; j++) {
					if (j == 0) {
						path.moveTo(px(parts[i][j]), py(parts[i][j]));
					} else {
						path.lineTo(px(parts[i][j]), py(parts[i][j]));
					}
				}
				if (type == 2) {
					path.closePath();
				}
			}
			if (type == 2 && fill) {
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 70));
				g.fill(path);
				width = 1f;
			}
			g.setColor(color);
			g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(path);
			if (label && f.getMarkLoc() != null) {
				g.setColor(type == 2 ? color.darker() : Color.DARK_GRAY);
				int textW = g.getFontMetrics().stringWidth(f.getName());
				g.drawString(f.getName(), (float) (px(f.getMarkLoc()) - textW / 2), (float) (py(f.getMarkLoc()) - 4));
			}
		}

		private double px(Coord c) {
			return (c.getX() - west) * sx;
		}

		private double py(Coord c) {
			return (north - c.getY()) * sy;
		}
	}
}
