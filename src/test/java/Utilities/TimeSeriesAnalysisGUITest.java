/*
 * Drives the time series analysis window through its public methods and button clicks on small
 * generated datasets, reading private Swing fields by reflection to check list contents, chart
 * traces and text fields. Datasets A and B are written once for the class, and each test starts
 * from a fresh window with A loaded. Shapelet tests first call clickLoadShapelet, which builds a
 * shapelet file from the loaded series and sets its path before the click.
 */
package Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePoint2D;
import info.monitorenter.util.Range;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives Visualet's window as a user does. Its file choosers and message boxes are modal, so a
 * background thread closes every dialog that opens: a cancelled chooser reloads the folder or
 * file set beforehand, as LoadDataSet and LoadShapelet do.
 */
public class TimeSeriesAnalysisGUITest {

	/**
	 * Class-wide, so the datasets written in setUpClass stay for every test; files the tests add
	 * get fresh names from newFile().
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static File datasetA;

	TimeSeriesAnalysisGUI gui;

	@BeforeClass
	public static void setUpClass() throws IOException {
		// Polls every 20 ms for the whole run and disposes a showing dialog only once some thread
		// waits inside the modal loop.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && modalLoopEntered()) w.dispose();
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		// A daemon, so its endless loop does not keep the JVM alive after the tests end.
		closer.setDaemon(true);
		closer.start();
		datasetA = writeDataset("datasets", "A", 24);
		writeDataset("datasets", "B", 24);
	}

	// A dialog closed before its show() waits in the modal loop leaves show() waiting for good
	static boolean modalLoopEntered() {
		// True when any thread is waiting in the modal loop's enter method, not necessarily the
		// thread that showed the dialog about to be disposed.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (t.getKey().getState() == Thread.State.WAITING && e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter")) return true;
		return false;
	}

	// Two classes of length points; class 2 has a bump at points 8..13
	static File writeDataset(String parent, String name, int length) throws IOException {
		File dir = folder.newFolder(parent, name);
		// Seeded from the name, so each dataset gets the same noise in every run and A differs
		// from B.
		Random random = new Random(name.hashCode());
		for (String part : new String[] { "_TRAIN", "_TEST" }) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 12; i++) {
				// Labels alternate from 1: series 0, 2, 4 and so on are label 1, and series 1, 3,
				// 5 and so on are label 2, six of each per file.
				int label = 1 + i % 2;
				text.append(label);
				for (int t = 0; t < length; t++)
					text.append(',').append((label == 2 && t >= 8 && t < 14 ? 3 : 0) + random.nextGaussian() * 0.3);
				text.append('\n');
			}
			// The test file continues the same random stream, so its noise differs from the train
			// file.
			Files.write(new File(dir, name + part).toPath(), text.toString().getBytes());
		}
		return dir;
	}

	@Before
	public void loadDataset() {
		gui = new TimeSeriesAnalysisGUI();
		gui.dataSetDirectory = datasetA;
		gui.LoadDataSet();
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		// getDeclaredField finds only fields declared on the GUI class itself; a wrong expected
		// type fails as ClassCastException where the result is assigned.
		Field f = TimeSeriesAnalysisGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(gui);
	}

	static List<Object> items(JList<?> list) {
		List<Object> items = new ArrayList<Object>();
		ListModel<?> model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) items.add(model.getElementAt(i));
		return items;
	}

	/**
	 * Collects button texts depth first through every nested container, buttons included, since
	 * every Swing component is a Container.
	 */
	static List<String> buttons(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) texts.add(((AbstractButton) child).getText());
			if (child instanceof Container) buttons((Container) child, texts);
		}
		return texts;
	}

	@Test
	public void startOpensTheWindowWithItsControls() {
		gui.frmTimeSeries.setVisible(true);
		assertTrue(gui.frmTimeSeries.isShowing());
		assertTrue(buttons(gui.frmTimeSeries.getContentPane(), new ArrayList<String>()).containsAll(List.of(
				"Load Dataset", "Load Shapelet", "BSPCOVER", "Clear All", "ASC", "DESC", "Zoom In", "Zoom Out", "Left", "Right", "Enable", "Shuffle")));
		gui.frmTimeSeries.dispose();
	}

	@Test
	public void loadDatasetListsLabelsAndDrawsTheFirstSeries() throws Exception {
		assertEquals(List.of(1.0, 2.0), items(field("labelList")));
		assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"), items(field("timeSeriesList")));
		assertEquals(1.0, gui.originalTimeSeries.target, 0);
		assertEquals(24, gui.originalTimeSeriesTrace.getSize());
	}

	@Test
	public void selectingALabelListsItsSeriesAndShuffleDistortsThem() throws Exception {
		JList<?> labels = field("labelList");
		// Index 1 is label 2.0, the second entry in labelList.
		labels.setSelectedIndex(1);
		assertEquals(12, gui.dataSet_II.instances.size());
		assertTrue(gui.dataSet_II.instances.stream().allMatch(s -> s.target == 2.0));
		List<Double> plain = new ArrayList<Double>();
		gui.dataSet_II.instances.get(0).features.forEach(p -> plain.add(p.value));

		((JCheckBox) field("shuffleDataSetCheckBox")).setSelected(true);
		// Selecting the index that is already selected fires no selection event, so label 1 is
		// chosen first to make label 2 relist with shuffle on.
		labels.setSelectedIndex(0);
		labels.setSelectedIndex(1);
		assertEquals(12, items(field("timeSeriesList")).size());
		List<Double> distorted = new ArrayList<Double>();
		gui.dataSet_II.instances.get(0).features.forEach(p -> distorted.add(p.value));
		assertNotEquals(plain, distorted);
		assertEquals(2.0, gui.originalTimeSeries.target, 0);
	}

	@Test
	public void selectingASeriesDrawsItInBothCharts() throws Exception {
		int tracesBefore = gui.tsChart_III.getTraces().size();
		((JList<?>) field("timeSeriesList")).setSelectedIndex(3);
		assertTrue(gui.originalTimeSeries == gui.dataSet_II.instances.get(3));
		assertEquals(gui.originalTimeSeries.features.get(0).value, ((ITracePoint2D) gui.originalTimeSeriesTrace.iterator().next()).getY(), 1e-9);
		// The chosen series adds exactly one trace to the third chart.
		assertEquals(tracesBefore + 1, gui.tsChart_III.getTraces().size());
		assertEquals("Label class: 1", ((JTextField) field("labelTextField")).getText());
	}

	// Shapelets of lengths 5 and 3: the first copies points 6..10 of series 0, so it matches there
	File writeShapelets() throws IOException {
		// Joins points 6..10 of series 0 with commas, with no leading comma.
		StringBuilder line = new StringBuilder();
		for (int t = 6; t <= 10; t++)
			line.append(t > 6 ? "," : "").append(gui.dataSet_II.instances.get(0).features.get(t).value);
		File file = folder.newFile();
		// The 5-point shapelet is written first, yet the load test finds it at index 1, after the
		// 3-point one.
		Files.write(file.toPath(), (line + "\n0.5,0.1,-0.2\n").getBytes());
		return file;
	}

	void clickLoadShapelet() throws IOException {
		gui.shapeletDirectory = writeShapelets();
		// Searches only the content pane's direct children; doClick runs the button's listeners on
		// this thread before returning.
		for (Component c : gui.frmTimeSeries.getContentPane().getComponents())
			if (c instanceof AbstractButton && "Load Shapelet".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
	}

	@Test
	public void loadShapeletDrawsTheSelectedOneAtItsBestOffset() throws Exception {
		clickLoadShapelet();
		assertEquals(3, gui.shapeletDouble[0].size());
		assertEquals(5, gui.shapeletDouble[1].size());
		((JList<?>) field("shapeLetList")).setSelectedIndex(1);
		ITrace2D trace = field("originalShapeletTrace");
		assertEquals(5, trace.getSize());
		// The shapelet is an exact copy of points 6..10, so the best offset is 6 and both
		// distances are 0.0.
		assertEquals(6.0, trace.getMinX(), 0);
		assertEquals("distance TS: 0.0", ((JTextField) field("distanceST")).getText());
		assertEquals("distance_II TS: 0.0", ((JTextField) field("distanceST_II")).getText());
		assertEquals(5, ((ITrace2D) field("originalShapeletTrace_II")).getSize());
	}

	// The second dataset sits in another folder, so BSPCOVER still sees only A and B
	@Test
	public void secondLoadsDrawOnTheNewCharts() throws Exception {
		clickLoadShapelet();
		// Dataset C is 30 points long, in a different parent folder.
		gui.dataSetDirectory = writeDataset("others", "C", 30);
		gui.LoadDataSet();
		clickLoadShapelet();
		((JList<?>) field("timeSeriesList")).setSelectedIndex(3);
		Chart2D main = (Chart2D) gui.chartPanel.getComponent(0);
		// The axis maximum is the length plus one: 31 for 30 points, as 25 is for 24.
		assertEquals(31.0, main.getAxisX().getRangePolicy().getRange().getMax(), 0);
		assertTrue(main.getTraces().containsAll(List.of(gui.originalTimeSeriesTrace, field("originalShapeletTrace"))));
		assertEquals(30, gui.originalTimeSeriesTrace.getSize());
		assertEquals(31.0, ((Chart2D) gui.chartPanel_II.getComponent(0)).getAxisX().getRangePolicy().getRange().getMax(), 0);
		assertTrue(gui.chartPanel_III.getComponent(0) == gui.tsChart_III);
	}

	@Test
	public void ascAndDescOrderTheShapeletList() throws Exception {
		clickLoadShapelet();
		gui.sortedDESC();
		assertEquals(List.of("1", "0"), items(field("shapeLetList")));
		gui.sortedASC();
		assertEquals(List.of("0", "1"), items(field("shapeLetList")));
	}

	@Test
	public void enableShowsOnlyTheIndicesInTheRange() throws Exception {
		clickLoadShapelet();
		// The range is inclusive, so 2..4 shows three series.
		gui.EnableSetTsIdRange(2, 4);
		assertEquals(List.of("2", "3", "4"), items(field("timeSeriesList")));
		// Only indices that exist are shown: of 1..7, just shapelet 1.
		gui.EnableSetShptIdRange(1, 7);
		assertEquals(List.of("1"), items(field("shapeLetList")));
		gui.EnableSetTsIdRange(-1, -1);
		assertEquals(List.of("2", "3", "4"), items(field("timeSeriesList")));
	}

	Range viewport() {
		return gui.tsChart.getAxisX().getRangePolicy().getRange();
	}

	@Test
	public void zoomAndShiftChangeTheVisibleRange() {
		// For 24 points the view starts at -1..25, 26 wide.
		assertEquals(-1.0, viewport().getMin(), 1e-9);
		assertEquals(25.0, viewport().getMax(), 1e-9);
		// Zoom in pulls each end in by 0.65 (13 * 0.1 / 2), giving -0.35..24.35; zoom out undoes
		// it.
		gui.TimeSeriesZoomIn();
		assertEquals(-1.0 + 13 * 0.1 / 2, viewport().getMin(), 1e-6);
		assertEquals(25.0 - 13 * 0.1 / 2, viewport().getMax(), 1e-6);
		gui.TimeSeriesZoomOut();
		assertEquals(-1.0, viewport().getMin(), 1e-6);
		// Each shift moves the view by 0.5: left raises the minimum to -0.5, and two rights bring
		// it to -1.5.
		gui.TimeSeriesMoveLeft();
		assertEquals(-0.5, viewport().getMin(), 1e-6);
		gui.TimeSeriesMoveRight();
		gui.TimeSeriesMoveRight();
		assertEquals(-1.5, viewport().getMin(), 1e-6);
	}

	@Test
	public void clearAllEmptiesTheCharts() throws Exception {
		// before any Load Shapelet, as after it
		gui.ClearAllTimeSeries();
		// Sizes can't be negative, so a zero sum means both are empty.
		assertEquals(0, gui.originalTimeSeriesTrace.getSize() + gui.tsChart_III.getTraces().size());
		clickLoadShapelet();
		gui.ClearAllTimeSeries();
		assertEquals(0, gui.originalTimeSeriesTrace.getSize());
		assertEquals(0, gui.tsChart_III.getTraces().size());
		assertEquals(0, ((ITrace2D) field("originalShapeletTrace")).getSize());
	}

	@Test
	public void bspcoverLearnsOnEveryDatasetBesideTheLoadedOne() throws Exception {
		((JTextField) field("IterationTextField")).setText("30");
		// Written under the working directory, outside the temporary folder, hence the cleanup in
		// finally.
		File shapelets = new File(System.getProperty("user.dir"), "shapelets/shapelet-original.txt");
		try {
			// Runs on the datasets beside A in its parent folder, here A and B, as the console
			// checks show.
			gui.RunBspcover();
			String console = gui.bspcoverInfoTextArea.getText();
			assertTrue(console, console.contains("Dataset: A") && console.contains("Dataset: B"));
			// Limit -1 keeps trailing empty pieces, so pieces minus one counts every occurrence,
			// even one at the end.
			assertEquals(console, 2, console.split("Test Error rate: ", -1).length - 1);
			// Parsing each value fails the test with NumberFormatException on any non-numeric
			// entry.
			for (String line : Files.readAllLines(shapelets.toPath()))
				for (String value : line.split(","))
					Double.parseDouble(value);
		} finally {
			// Deleting the folder succeeds only if nothing else is left in it.
			shapelets.delete();
			shapelets.getParentFile().delete();
		}
	}
}
