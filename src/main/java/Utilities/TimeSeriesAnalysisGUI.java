/*
 * Builds a Swing window for viewing labeled time series and the shapelets found in them, and runs
 * the EfficientLTS learner over dataset folders. LoadDataSet reads a folder into dataSet and fills
 * the label list. Each label selection filters dataSet into dataSet_II and refills the series
 * list, and each series selection redraws the charts. LoadShapelet reads one comma-separated
 * shapelet per line into shapeletDouble, which sortedByLength then orders by length. The selected
 * shapelet is slid along the selected series to its closest Euclidean position and overlaid there.
 * A dataset must be loaded before shapelets, because CreateChart_II reads dataSet.numFeatures and
 * adds its overlay trace to the main chart built by CreateChart.
 */
package Utilities;

import DataStructures.DataInstance;
import DataStructures.DataSet;
import DataStructures.FeaturePoint;
import DataStructures.Matrix;

import TimeSeries.Distorsion;
import TimeSeries.EfficientLTS;
import TimeSeries.TransformationFieldsGenerator;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DSimple;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the frame, its widgets, the loaded data and the chart traces in one object. Every list
 * handler reads this shared state: the selected index strings are parsed back into positions in
 * dataSet_II or shapeletDouble.
 */
public class TimeSeriesAnalysisGUI {

	/**
	 * Public so that main can make the frame visible after construction.
	 */
	public JFrame frmTimeSeries;
	
    private JTextField IterationTextField;
    private JTextField AlphabetSizeTextField;
    private JTextField timeSeriesRangeMin;
    private JTextField timeSeriesRangeMax;
    private JTextField shapeletsRangeMin;
    private JTextField shapeletsRangeMax;
    private JTextField chartI_TS_TextField;
    private JTextField chartI_Interpolated_TextField;
    private JTextField chartI_Shapelet_TextField;
    /**
     * The three lists are final, but each reload swaps in a whole new model. Their entries are
     * index strings such as "0" or "7", not data values, except the label list, which holds the
     * label numbers themselves.
     */
    private final JList labelList = new JList(); 
    private final JList timeSeriesList = new JList(); 
    private final JList shapeLetList = new JList(); 
    private JScrollPane timeSeriesScrollPane;
    private JScrollPane shapeLetScrollPane;
    private JScrollPane labelScrollPane;
    
    JLayeredPane layeredPaneForChart_I;
    JPanel chartPanel;
    JPanel chartPanel_II;
    JPanel chartPanel_III;
    
    JTextArea bspcoverInfoTextArea;
    JTextArea textAreaInOnChart_I;
    
    JScrollPane bspcoverInfoScrollPane;
    
    /**
     * Set by the chooser in LoadDataSet. RunBspcover takes its parent folder and treats every
     * entry there as one dataset, so a dataset must be loaded before BSPCOVER is run.
     */
    File dataSetDirectory;
    File shapeletDirectory;
    /**
     * dataSet holds every series in the chosen folder. dataSet_II holds only those with the
     * selected label, and the numbers in timeSeriesList index into dataSet_II.
     */
    DataSet dataSet;
    DataSet dataSet_II;
    DataSet dataSet_III;
    
    /**
     * After a successful load and sort, both fields refer to one array, sorted by shapelet length
     * in ascending order. Positions in that array are the numbers shown in the shapelet list.
     */
    ArrayList<Double>[] shapeletDouble;
    ArrayList<Double>[] shapeletDoubleBackUp;
    DataSet sparseDataSet;
    
    double[][][] Shapelets;
    
    Chart2D tsChart;   
    Chart2D tsChart_II;
    Chart2D tsChart_III;
    ITrace2D originalTimeSeriesTrace;
    ITrace2D originalTimeSeriesTrace_III;
    ITrace2D interpolatedTimeSeriesTrace;
    ITrace2D interpolatedTimeSeriesTrace_III;
    ITrace2D originalShapeletTrace;
    ITrace2D originalShapeletTrace_II;
    ITrace2D lableForts_Chart_III;
    /**
     * Gates the shapelet redraw in ChangeSelectedTrajectory. LoadShapelet sets it to true as soon
     * as it starts, before a file is chosen or read.
     */
    Boolean whetherLoadShapelet = false;
    ITrace2D currentEigenSeries; 
    int currentEigenSeriesIndex;
    
    DataInstance originalTimeSeries;
    DataInstance originalTimeSeries_III;
    DataInstance manipulatedTimeSeries;
    
    private JTextField labelTextField;
    private JTextField labelShapelet;
    private JTextField datasetTextField;
    private JTextField noPointsTextField;
    private JTextField noShapelets;
    private JTextField distanceST;
    private JTextField distanceST_II;
    private JTextField pcoverTextField;
    private JComboBox imputationTechnique;
    private JCheckBox  imputeCheckBox;
    private JCheckBox  shuffleDataSetCheckBox;
    private JCheckBox  enableSupervisionCheckBox;
    private JCheckBox  enableDTWingCheckBox;
    
    private JSpinner spinner;
    
    /**
     * Current left and right x bounds of the main chart's viewport. They are kept in step with the
     * axis range policy, so zoom and shift steps continue from the last view rather than from the
     * initial range.
     */
    private double tsChartXL;
    private double tsChartXR;
    private double tsChartYU;
    private double tsChartYD;
    /**
     * The spinner value last applied by setScale. Zoom works on the difference between the new
     * value and this one.
     */
    private double oldScale;
    private double NewScale;
    /**
     * Half the initial viewport width, set once per CreateChart and used as the fixed zoom unit.
     * For example, 24 features give bounds -1 to 25 and a width of 13.
     */
    static double tsChartWidth;
    private DefaultListModel globalListTimeSeriesModel;
    
    int selectedshapeletIndex;
    
    /**
     * Working directory of the process. It is the base for both default chooser folders and for
     * the shapelet path reported in the console.
     */
    String root = System.getProperty("user.dir");
    
    //Path of the generated shapelet file, shown in the console.
    String shapeletGenerationPath = root + "/shapelets/shapelet-original.txt";
        
    //--------------------------
    //Main Structure start here
    //--------------------------
    public TimeSeriesAnalysisGUI() {
    	
        // initialize creates only the widgets. The charts and their traces stay null until
        // LoadDataSet calls CreateChart.
        initialize();          
        manipulatedTimeSeries = null;
    }
    
    
    //------------------
    //START GUI DESIGN
    //------------------
    /**
     * Initialize the contents of the frame.
     */
    private void initialize() 
    {
        frmTimeSeries = new JFrame();
        frmTimeSeries.setTitle("Visualet");
        frmTimeSeries.setBounds(200, 30, 1111, 799); 
        frmTimeSeries.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // With a null layout, every component is placed by its own setBounds in pixel coordinates
        // within the 1111 by 799 frame.
        frmTimeSeries.getContentPane().setLayout(null);
                
        //---------------------------------------
        // SPINNER (Set Time Series scale)
        //-------------------------------------
        
        //------------------
        // BUTTON GROUP I.
        //------------------       
        
        Font myFt = new Font("SansSerif", Font.PLAIN, 15);
        
        JLabel lblZoomScale = new JLabel("Zoom Scale:");
        lblZoomScale.setFont(myFt);
        lblZoomScale.setBounds(596, 440, 100, 25);
        frmTimeSeries.getContentPane().add(lblZoomScale);
               
        // Starts at 1.0, allows 0.5 to 2.5 and steps by 0.1. The listener below fires for every
        // value change, including those set in code by the zoom buttons and by
        // ReDrawTimeSeriesChart.
        spinner = new JSpinner(new SpinnerNumberModel(1.0, 0.5, 2.5, 0.1));
        spinner.setBounds(682, 440, 50, 25);
        spinner.setPreferredSize(new Dimension(45, spinner.getPreferredSize().height));  
        frmTimeSeries.getContentPane().add(spinner);
        spinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// SpinnerNumberModel built from doubles yields a Double. Narrowing it to float
				// makes 1.1 reach setScale as about 1.10000002, so each step carries a small
				// rounding error.
				float scale = ((Double)spinner.getValue()).floatValue();
				
		        setScale(scale);
			} }); 
			
		//(Set Time Series moving)  
		
        JLabel lblHorizontallyMove = new JLabel("Horizontal Shift / Zoom:");
        lblHorizontallyMove.setFont(myFt);
        lblHorizontallyMove.setBounds(762, 440, 200, 25);
        frmTimeSeries.getContentPane().add(lblHorizontallyMove);
        
        JButton btnZoomIn = new JButton("Zoom In");
        btnZoomIn.setFont(myFt);
        // Zoom In sits above and Zoom Out below the Left and Right buttons, all at the right end
        // of the control row.
        btnZoomIn.setBounds(982, 425, 80, 15);
        btnZoomIn.setBackground(Color.WHITE);
        frmTimeSeries.getContentPane().add(btnZoomIn);
        btnZoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Invoke the TimeSeriesZoomIn()
				TimeSeriesZoomIn();
			}}); 

        JButton btnZoomOut = new JButton("Zoom Out");
        btnZoomOut.setFont(myFt);
        btnZoomOut.setBounds(982, 465, 80, 15);
        btnZoomOut.setBackground(Color.WHITE);
        frmTimeSeries.getContentPane().add(btnZoomOut);
        btnZoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Invoke the TimeSeriesZoomOut()
				TimeSeriesZoomOut();
			}});  
        
        JButton btnMoveLeft = new JButton("Left");
        btnMoveLeft.setFont(myFt);
        btnMoveLeft.setBounds(955, 445, 57, 15);
        btnMoveLeft.setBackground(Color.WHITE);
        frmTimeSeries.getContentPane().add(btnMoveLeft);
        // The Left button calls TimeSeriesMoveRight, which lowers both x bounds and so brings
        // earlier time points into view.
        btnMoveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Invoke the TimeSeriesMoveRight()
				TimeSeriesMoveRight();
			}});   
        
        JButton btnMoveRight = new JButton("Right");
        btnMoveRight.setFont(myFt);
        btnMoveRight.setBounds(1019, 445, 57, 15);
        btnMoveRight.setBackground(Color.WHITE);
        frmTimeSeries.getContentPane().add(btnMoveRight);
        // The Right button calls TimeSeriesMoveLeft, which raises both bounds and shows later time
        // points.
        btnMoveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//Invoke the TimeSeriesMoveLeft()
				TimeSeriesMoveLeft();
			}});
        
        //------------------------------------------
        // TEXT FILED GROUP (Propagation Parameters)
        //------------------------------------------
        //Iteration
        JLabel lblIteration = new JLabel("Iteration");
        lblIteration.setFont(myFt);
        lblIteration.setBounds(171, 40, 101, 15);
        frmTimeSeries.getContentPane().add(lblIteration);
        
        // RunBspcover parses these three fields with Integer.parseInt. Non-numeric text throws
        // NumberFormatException, which the BSPCOVER handler does not catch, since that handler
        // only catches IOException.
        IterationTextField = new JTextField();
        IterationTextField.setText("1000");
        IterationTextField.setBounds(303, 40, 114, 19);
        frmTimeSeries.getContentPane().add(IterationTextField);
        IterationTextField.setColumns(10);
        
        //AlphabetSizeTextField
        JLabel lblAlphabetSize = new JLabel("alphabet Size");
        lblAlphabetSize.setFont(myFt);
        lblAlphabetSize.setBounds(171, 70, 122, 15);
        frmTimeSeries.getContentPane().add(lblAlphabetSize);
        
        AlphabetSizeTextField = new JTextField();
        AlphabetSizeTextField.setText("4");
        AlphabetSizeTextField.setColumns(10);
        AlphabetSizeTextField.setBounds(303, 70, 114, 19);
        frmTimeSeries.getContentPane().add(AlphabetSizeTextField);
        
        //pCover
        JLabel lblPcover = new JLabel("pCover");
        lblPcover.setFont(myFt);
        lblPcover.setBounds(171, 100, 122, 15);
        frmTimeSeries.getContentPane().add(lblPcover);
        
        pcoverTextField = new JTextField();
        pcoverTextField.setText("1");
        pcoverTextField.setColumns(10);
        pcoverTextField.setBounds(303, 100, 114, 25);
        frmTimeSeries.getContentPane().add(pcoverTextField);
        
        //------------------------------------------
        // CHECKBOX GROUP (Propagation Parameters)
        //------------------------------------------
        //Imputation
        imputeCheckBox = new JCheckBox("Impute", false);
        imputeCheckBox.setFont(myFt);
        imputeCheckBox.setBounds(464, 40, 100, 15);
        frmTimeSeries.getContentPane().add(imputeCheckBox);
        //Shuffle
        shuffleDataSetCheckBox = new JCheckBox("Shuffle", false);
        shuffleDataSetCheckBox.setFont(myFt);
        shuffleDataSetCheckBox.setBounds(464, 70, 110, 15);
        frmTimeSeries.getContentPane().add(shuffleDataSetCheckBox);
        enableSupervisionCheckBox = new JCheckBox("ED", false);
        enableSupervisionCheckBox.setFont(myFt);
        enableSupervisionCheckBox.setBounds(464, 100, 110, 15);
        frmTimeSeries.getContentPane().add(enableSupervisionCheckBox);
        
       //--------------------------------------------------------------
       //SCROLL PANEL GROUP (For Class Label and Time Series Selection)
       //--------------------------------------------------------------
        //Class Label Selection
         JLabel lblLabelList = new JLabel("ClassLabel:");
         lblLabelList.setFont(myFt);
         lblLabelList.setBounds(12, 45, 83, 15);
         frmTimeSeries.getContentPane().add(lblLabelList);               
         
         // The list is wrapped in a scroll pane that copies the list's bounds. The pane, not the
         // list, is added to the frame. The same pattern is used for the other two lists and for
         // the console.
         labelList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
         labelList.setFont(myFt);
         labelList.setBounds(12, 71, 130, 70);
         labelScrollPane = new JScrollPane(labelList);
         labelScrollPane.setBounds(labelList.getBounds());
         frmTimeSeries.getContentPane().add(labelScrollPane);                
                           
         labelList.addListSelectionListener(new ListSelectionListener() {
   			public void valueChanged(ListSelectionEvent arg0) {
   				// Events marked as adjusting come from a drag still in progress. Skipping them
   				// makes the handler run once for each final selection.
   				if(!arg0.getValueIsAdjusting())
   				{
   					ChangeLabelSelection();
   				} } });
         
         labelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         // An empty placeholder model, shown until LoadDataSet installs a DefaultListModel of
         // labels.
         labelList.setModel(new AbstractListModel() {
             String[] values = new String[]{};
             public int getSize() {
                 return values.length;
             }
             public Object getElementAt(int index) {
                 return values[index];
             }
         });
         
         //Time Series Selection
         JLabel lblTimeseries = new JLabel("TimeSeries:");
         lblTimeseries.setFont(myFt);
         lblTimeseries.setBounds(12, 151, 83, 15);
         frmTimeSeries.getContentPane().add(lblTimeseries);
                 
         timeSeriesList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
         timeSeriesList.setFont(myFt);
         timeSeriesList.setBounds(12, 172, 130, 183);
         timeSeriesScrollPane = new JScrollPane(timeSeriesList);
         timeSeriesScrollPane.setBounds(timeSeriesList.getBounds());
         frmTimeSeries.getContentPane().add(timeSeriesScrollPane);               
                    
         timeSeriesList.addListSelectionListener(new ListSelectionListener() {
  			public void valueChanged(ListSelectionEvent arg1) {
  				// Runs the full redraw of the main chart and chart III for the newly chosen
  				// series.
  				if(!arg1.getValueIsAdjusting())
  				{
  					System.out.println("Invoke ChangeSelectedTrajectory()");
  					ChangeSelectedTrajectory();
  				} } });
          
         timeSeriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         timeSeriesList.setModel(new AbstractListModel() {
             String[] values = new String[]{};
             public int getSize() {
                 return values.length;
             }
             public Object getElementAt(int index) {
                 return values[index];
             }
         });
         
         //Shapelet Selection
         JLabel lblShapelet = new JLabel("Shapelet:");
         lblShapelet.setFont(myFt);
         lblShapelet.setBounds(12, 508, 83, 15);
         frmTimeSeries.getContentPane().add(lblShapelet);
         
         shapeLetList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
         shapeLetList.setFont(myFt);
         shapeLetList.setBounds(12, 533, 130, 150);
         shapeLetScrollPane = new JScrollPane(shapeLetList);
         shapeLetScrollPane.setBounds(shapeLetList.getBounds());
         frmTimeSeries.getContentPane().add(shapeLetScrollPane);              
         
         shapeLetList.addListSelectionListener(new ListSelectionListener() {
    			public void valueChanged(ListSelectionEvent e) {
    				if(!e.getValueIsAdjusting())
    				{
    				 ChangeSelectedShapelet();   			
    				} } });
           
         shapeLetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         shapeLetList.setModel(new AbstractListModel() {
        String[] numbers = new String[]{};
         public int getSize() {
             return numbers.length;
         }
         public Object getElementAt(int index) {
             return numbers[index];
         }
     });
         
       //--------------------------------------------------------------
       //TEXT FILED GROUP (For Time Series Selection Range)
       //--------------------------------------------------------------
         timeSeriesRangeMin = new JTextField();
         // The defaults 0 and 1000 apply until ChangeLabelSelection rewrites them to 0 and the
         // last index of the filtered set.
         timeSeriesRangeMin.setText("0");
         timeSeriesRangeMin.setBounds(17, 365, 55, 19);
         frmTimeSeries.getContentPane().add(timeSeriesRangeMin);
         timeSeriesRangeMin.setColumns(5);
         
         timeSeriesRangeMax = new JTextField();
         timeSeriesRangeMax.setText("1000");
         timeSeriesRangeMax.setBounds(77, 365, 55, 19);
         frmTimeSeries.getContentPane().add(timeSeriesRangeMax);
         timeSeriesRangeMax.setColumns(5);
         
         JButton btnSetTsIdRange = new JButton("Enable");
         btnSetTsIdRange.setFont(myFt);
         btnSetTsIdRange.setBounds(12, 388, 130, 25);
         frmTimeSeries.getContentPane().add(btnSetTsIdRange);
         btnSetTsIdRange.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				//Invoke the EnableSetTsIdRange()
 				EnableSetTsIdRange(Integer.parseInt(timeSeriesRangeMin.getText()),Integer.parseInt(timeSeriesRangeMax.getText()));
 			}}); 
                  
       //--------------------------------------------------------------
       //TEXT FILED GROUP (For Shapelet Selection Range)
       //--------------------------------------------------------------
          shapeletsRangeMin = new JTextField();
          // These bounds select positions in the length-sorted shapelet array. The default of 1 to
          // 20 therefore leaves out position 0, the shortest shapelet.
          shapeletsRangeMin.setText("1");
          shapeletsRangeMin.setBounds(17, 693, 55, 19);
          frmTimeSeries.getContentPane().add(shapeletsRangeMin);
          shapeletsRangeMin.setColumns(5);
         
          shapeletsRangeMax = new JTextField();
          shapeletsRangeMax.setText("20");
          shapeletsRangeMax.setBounds(77, 693, 55, 19);
          frmTimeSeries.getContentPane().add(shapeletsRangeMax);
          shapeletsRangeMax.setColumns(5);
         
          JButton btnSetShptIdRange = new JButton("Enable");
          btnSetShptIdRange.setFont(myFt);
          btnSetShptIdRange.setBounds(12, 716, 130, 25);
          frmTimeSeries.getContentPane().add(btnSetShptIdRange);
          btnSetShptIdRange.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				//Invoke the EnableSetShptIdRange()
  				EnableSetShptIdRange(Integer.parseInt(shapeletsRangeMin.getText()),Integer.parseInt(shapeletsRangeMax.getText()));
  			}}); 
          
         //Shaplet Sorting Button         
          JButton sortedByLenShptIdASC = new JButton("ASC");
          sortedByLenShptIdASC.setFont(myFt);
          sortedByLenShptIdASC.setBounds(12, 745, 62, 25);
          frmTimeSeries.getContentPane().add(sortedByLenShptIdASC);
          sortedByLenShptIdASC.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				//Invoke the sortedASC()
  				sortedASC();
  			}}); 
          
          JButton sortedByLenShptIdDESC = new JButton("DESC");
          sortedByLenShptIdDESC.setFont(myFt);
          sortedByLenShptIdDESC.setBounds(76, 745, 62, 25);
          frmTimeSeries.getContentPane().add(sortedByLenShptIdDESC);
          sortedByLenShptIdDESC.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				//Invoke the sortedDESC()
  				sortedDESC();
  			}}); 
         
       //--------------------------------------------------------------
       // CLEAR ALL BUTTON GROUP
       //--------------------------------------------------------------
          JButton btnClearClassList = new JButton("Clear All");
          btnClearClassList.setFont(myFt);
          btnClearClassList.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent arg0) {
 				ClearAllTimeSeries();
 				}});
          
          btnClearClassList.setBounds(12, 420, 130, 25);
          frmTimeSeries.getContentPane().add(btnClearClassList);
         
       //--------------------------------------------------------------                
       //LOAD FILES BUTTONS
       //--------------------------------------------------------------
         //---------------
         // Load Dataset 
         //---------------
          JButton btnLoadDataset = new JButton("Load Dataset");
          btnLoadDataset.setFont(myFt);
          btnLoadDataset.setBounds(12, 9, 130, 25);
          frmTimeSeries.getContentPane().add(btnLoadDataset);
          btnLoadDataset.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent arg0) {
 				//Invoke the LoadDataSet()
 				LoadDataSet();
 			}});            
                  
         //---------------
         // Load Shapelet
         //---------------
          JButton btnLoadShapelet = new JButton("Load Shapelet");
          btnLoadShapelet.setFont(myFt);
          btnLoadShapelet.setBounds(12, 475, 130, 25);
          frmTimeSeries.getContentPane().add(btnLoadShapelet);
          btnLoadShapelet.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				//Invoke the LoadShapelet()
  				// This sorts after LoadShapelet has already selected and drawn index 0, so that
  				// first drawing uses file order. From here on, list indices name positions in the
  				// length-sorted array. A failed load sorts nothing, so the list keeps its meaning.
  				if (LoadShapelet()) sortedByLength();
  			}});
          
        //---------------
    	//Run BSPCOVER 
    	//---------------
          JButton btnRunBspcover = new JButton("BSPCOVER");
          btnRunBspcover.setFont(myFt);
          btnRunBspcover.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
  				// Only IOException is caught here. Parsing failures and other runtime exceptions
  				// from RunBspcover propagate out of the listener.
  				try {
  					//Invoke the RunBspcover()
  					RunBspcover();
  				} catch (IOException e1) {
  					e1.printStackTrace();
  				}
  			}});
          btnRunBspcover.setBounds(165, 10, 120, 25);
          frmTimeSeries.getContentPane().add(btnRunBspcover);
          
          bspcoverInfoTextArea = new JTextArea();
          bspcoverInfoTextArea.setText("BSPCOVER Console: ");
          // Read-only console. RunBspcover writes progress and results here and calls
          // paintImmediately after each block of text.
          bspcoverInfoTextArea.setEditable(false);
          bspcoverInfoTextArea.setBounds(171, 675, 905, 100);
          bspcoverInfoScrollPane = new JScrollPane(bspcoverInfoTextArea);
          bspcoverInfoScrollPane.setBounds(bspcoverInfoTextArea.getBounds());
          frmTimeSeries.getContentPane().add(bspcoverInfoScrollPane);

          // Dataset Description
          datasetTextField = new JTextField();
          datasetTextField.setEditable(false);
          datasetTextField.setBounds(171, 125, 367, 19);
          frmTimeSeries.getContentPane().add(datasetTextField);
          datasetTextField.setColumns(10);
                  
          noPointsTextField = new JTextField();
          noPointsTextField.setEditable(false);
          noPointsTextField.setBounds(171, 150, 163, 19);
          frmTimeSeries.getContentPane().add(noPointsTextField);
          noPointsTextField.setColumns(10); 
          
          labelTextField = new JTextField();
          labelTextField.setEditable(false);
          labelTextField.setBounds(330, 150, 110, 19);
          frmTimeSeries.getContentPane().add(labelTextField);
          labelTextField.setColumns(10);  
          
          noShapelets = new JTextField();
          noShapelets.setEditable(false);
          noShapelets.setBounds(449, 150, 150, 19);
          frmTimeSeries.getContentPane().add(noShapelets);
          noShapelets.setColumns(10);
          
          distanceST = new JTextField();
          distanceST.setEditable(false);
          distanceST.setBounds(608, 150, 150, 19);
          frmTimeSeries.getContentPane().add(distanceST);
          
          labelShapelet = new JTextField();
          labelShapelet.setEditable(false);
          labelShapelet.setBounds(767, 150, 150, 19);
          frmTimeSeries.getContentPane().add(labelShapelet);
          labelShapelet.setColumns(10);
          
          distanceST_II = new JTextField();
          distanceST_II.setEditable(false);
          distanceST_II.setBounds(926, 150, 150, 19);
          frmTimeSeries.getContentPane().add(distanceST_II);     
          
          // Each info field stays hidden until the handler that first writes to it makes it
          // visible.
          noPointsTextField.setVisible(false);
          noShapelets.setVisible(false);
          labelShapelet.setVisible(false);
          distanceST.setVisible(false);
          distanceST_II.setVisible(false);
          datasetTextField.setVisible(false);
          labelTextField.setVisible(false);
          
         //-------------
         // All Charts
         //-------------
        chartPanel = new JPanel();
        // The bounds 0,0 are relative to layeredPaneForChart_I, to which this panel is moved
        // below.
        chartPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED,null, null, null, null), "Time Series Chart", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 15), null));
        chartPanel.setBounds(0, 0, 905, 250);   
        frmTimeSeries.getContentPane().add(chartPanel);
        
        JButton invkDTW = new JButton("Enable DTW");
        invkDTW.setFont(myFt);
        invkDTW.setBounds(171, 440, 130, 25);
        
        frmTimeSeries.getContentPane().add(invkDTW);
        
        chartPanel_II = new JPanel();
        chartPanel_II.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED,null, null, null, null), "Chart for ShapeLets Only", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 15), null));
        // Positioned in the top-right area of the frame. CreateChart_II fills it with the
        // shapelet-only chart.
        chartPanel_II.setBounds(656, 7, 420, 131);   
        frmTimeSeries.getContentPane().add(chartPanel_II);
        
        chartPanel_III = new JPanel();
        chartPanel_III.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED,null, null, null, null), "Chart for Timeseries Only", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 15), null));
        chartPanel_III.setBounds(171, 480, 905, 188);   
        frmTimeSeries.getContentPane().add(chartPanel_III);
        
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        
        // These three read-only captions sit over the top-right corner of the main chart.
        // ReloadTracesLabelsForReDrawTimeSeriesChart rewrites their text whenever the series or
        // shapelet selection changes.
        chartI_TS_TextField = new JTextField(); 
        chartI_TS_TextField.setText("Class Label No.:");
        chartI_TS_TextField.setEditable(false);
        chartI_TS_TextField.setBounds(785, 5, 125, 15);
        chartI_TS_TextField.setBorder(null);
        chartI_TS_TextField.setFont(font);
        chartI_TS_TextField.setForeground(Color.MAGENTA);
        
        chartI_Interpolated_TextField = new JTextField(); 
        chartI_Interpolated_TextField.setText("Time Series No.:");
        chartI_Interpolated_TextField.setEditable(false);
        chartI_Interpolated_TextField.setBounds(785, 20, 125, 15);
        chartI_Interpolated_TextField.setBorder(null);
        chartI_Interpolated_TextField.setFont(font);
        chartI_Interpolated_TextField.setForeground(Color.BLUE);
        
        chartI_Shapelet_TextField = new JTextField(); 
        chartI_Shapelet_TextField.setText("Shapelet No.:");
        chartI_Shapelet_TextField.setEditable(false);
        chartI_Shapelet_TextField.setBounds(785, 35, 125, 15);
        chartI_Shapelet_TextField.setBorder(null);
        chartI_Shapelet_TextField.setFont(font);
        // Green matches the color of the shapelet overlay trace that CreateChart_II adds to the
        // main chart.
        chartI_Shapelet_TextField.setForeground(Color.GREEN);
                
        //Layered charts pane for chartPanel 
        layeredPaneForChart_I = new JLayeredPane();
        layeredPaneForChart_I.setBounds(171, 170, 905, 250);
        layeredPaneForChart_I.setBorder(BorderFactory.createTitledBorder(""));;
        frmTimeSeries.getContentPane().add(layeredPaneForChart_I);
                
        // A Swing component has only one parent, so adding chartPanel here removes it from the
        // content pane. Layer 0 puts the chart beneath the captions added at layer 1.
        layeredPaneForChart_I.add(chartPanel, Integer.valueOf(0));
        
        layeredPaneForChart_I.add(chartI_TS_TextField, Integer.valueOf(1));
        layeredPaneForChart_I.add(chartI_Interpolated_TextField, Integer.valueOf(1));
        layeredPaneForChart_I.add(chartI_Shapelet_TextField, Integer.valueOf(1));
       
       }
    
 //********************************************
 //--------------------------------------------
 //    PANEL GROUP    
 //--------------------------------------------
 //********************************************
   public void LoadDataSet()
    {
	   //define the dataset path
	   String TSGenerationPath = root + "/experimentI/ItalyPowerDemand"; 
	   
       //load dataset directory path
	   JFileChooser chooser = new JFileChooser();
       // The chooser opens on root/experimentI/ItalyPowerDemand and accepts only directories.
       chooser.setCurrentDirectory(new java.io.File(TSGenerationPath));
       chooser.setDialogTitle("Pick a time series dataset Folder");
       chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
       chooser.setAcceptAllFileFilterUsed(false);
       //
       if(chooser.showOpenDialog(frmTimeSeries) == JFileChooser.APPROVE_OPTION) { 
         dataSetDirectory = chooser.getSelectedFile();
         System.out.println(" Selected dataset directory: " + dataSetDirectory.getAbsolutePath());}
       else {
         System.out.println("No Selection ");}
       
       //Read the dataset file and set structure
       try
       {
          // Both sets are replaced before loading starts. If anything in this try block throws,
          // the catch prints the trace and the method carries on with whatever was built so far.
          dataSet = new DataSet();
          dataSet_II = new DataSet();
          
          dataSet.LoadDataSetFolder(dataSetDirectory);
          
         //Update Label List
         ArrayList<Double> lableArryList = new ArrayList<Double>();
         // The labels come back as Doubles. The list shows them directly, and ChangeLabelSelection
         // later parses the selected one back from its text.
         lableArryList = dataSet.GetnominalLabels();
         System.out.println("lableArryList: " + lableArryList);
		 DefaultListModel listModel = new DefaultListModel();
		 for (int i = 0; i < lableArryList.size() ; i++)
		 {
			 listModel.addElement(lableArryList.get(i));
					 }
		 labelList.setModel(listModel);
		 
		 System.out.println("No. of label: "+lableArryList.size()+" labels.");
		 
		 //Update Time Series List
		 dataSet_II = dataSet.FilterByLabel(lableArryList.get(0));
		 DefaultListModel listModel_II = new DefaultListModel();
		 for (int i = 0; i < dataSet_II.instances.size() ; i++)
		 {
			 listModel_II.addElement(String.valueOf(i));
					 }
		 timeSeriesList.setModel(listModel_II);
		 
		 System.out.println("Total: "+dataSet.instances.size()+" time series.");
		 System.out.println("Label ["+lableArryList.get(0).toString()+"] list: "+dataSet_II.instances.size()+" time series.");  
		}
       
       catch(Exception exc)
       {
           exc.printStackTrace();
       }
       
      //Updatte Information Bar
      noPointsTextField.setVisible(true);
      noPointsTextField.setText("Num of time series: "+dataSet_II.instances.size()); 
      
      // This rebuilds the main chart and chart III with new objects. The shapelet overlay trace is
      // not on the new main chart until LoadShapelet runs CreateChart_II again.
      CreateChart();
	  
      // The current series references are cleared before the selections below, so the selection
      // handlers set them fresh.
      manipulatedTimeSeries=null;
      originalTimeSeries=null; 
      originalTimeSeries_III=null; 

      //RESET selected label and time series & repaint chart.
      if(labelList.getModel().getSize() > 0) {labelList.setSelectedIndex(0);}
      if(timeSeriesList.getModel().getSize() > 0) {timeSeriesList.setSelectedIndex(0);}
      
      }
   
 //*********************************************   
 //---------------------------------------------
 //  RUN BSPCOVER PROPAGATION ACTION   
 //---------------------------------------------
 //*********************************************    
   
   public void RunBspcover() throws IOException
   {
	  // Clears the console and repaints it at once. This handler runs on the event thread, so
	  // normal repaints wait until the whole loop finishes.
	  bspcoverInfoTextArea.setText("");
	  bspcoverInfoTextArea.paintImmediately(bspcoverInfoTextArea.getBounds());
	  // Every entry in the parent of the chosen dataset folder is treated as a dataset named ds,
	  // with files at ds/ds_TRAIN and ds/ds_TEST. For example, choosing
	  // experimentI/ItalyPowerDemand reads experimentI/ItalyPowerDemand/ItalyPowerDemand_TRAIN and
	  // _TEST, then does the same for each sibling folder.
	  String filedir = dataSetDirectory.getParentFile().getPath();
	  //Read the datasets directory 
	  File file = new File(filedir);
	  File[] files = file.listFiles();
	  String sp=File.separator;

	  //Default Parameters
	  int maxEpochs = 1000;
	  int alphabetSize = 4;
	  double stepRatio = 0.5;
	  double paaRatio = 0.5;
	  int pcover=1;
	  
	  //Get the parameters setting from the GUI
	  maxEpochs = Integer.parseInt(IterationTextField.getText());
	  alphabetSize = Integer.parseInt(AlphabetSizeTextField.getText());
	  pcover = Integer.parseInt(pcoverTextField.getText());
	  
	  //Run on every dataset in the parent directory
	  for (int j = 0; j < files.length; j++) 
	  {
		  //Declartion
		  String ds= files[j].getName();

		  // Learner settings that are constant for each dataset. None of them is exposed in the
		  // GUI.
		  double eta = 0.1;
		  double lambdaW =  0.01;
		  double alpha =-25.0;
		  double L = 0.2;
		  double K = -1;
		  double falsePositiveProbability =  0.0001;
		  int expectedNumberOfElements =  60000;
		  
		  // Train and test file paths
		  String trainSetPath = filedir + sp + ds + sp + ds + "_TRAIN";
		  String testSetPath = filedir + sp + ds + sp + ds + "_TEST"; 
		    
		  Logging.println("dataset: " + files[j].getName() + " stepRatio: " + stepRatio + " alphabetSize: " + alphabetSize, Logging.LogLevel.DEBUGGING_LOG);
		  bspcoverInfoTextArea.append("Dataset: " + files[j].getName());
		  bspcoverInfoTextArea.append("\nIteration: " + maxEpochs + ", pCover: " + pcover +", alphabetSize: " + alphabetSize); 		  
		  bspcoverInfoTextArea.append("\nBSPCOVER Running ...");
		  bspcoverInfoTextArea.paintImmediately(bspcoverInfoTextArea.getBounds());
		  
		  // Start of timing. The time up to before_learn covers loading, normalizing and building
		  // the matrices, and the console reports it as the initial time.
		  long startTime = System.currentTimeMillis();
		  
		  	//read in the train data set
		  	DataSet trainSet = new DataSet();
		  	trainSet.LoadDataSetFile(new File(trainSetPath));
		  	//read in the test data set
		    DataSet testSet = new DataSet();
		    testSet.LoadDataSetFile(new File(testSetPath));
			
			// Normalize instances
		    trainSet.NormalizeDatasetInstances();
		    testSet.NormalizeDatasetInstances();
			
			//Load features 
			Matrix T = new Matrix();
			T.LoadDatasetFeatures(trainSet, false);
			T.LoadDatasetFeatures(testSet, true);
			
			//load labels
			Matrix O = new Matrix();
			O.LoadDatasetLabels(trainSet, false);
			O.LoadDatasetLabels(testSet, true);		
			
			//Set algrithm parameters
			EfficientLTS eLTS = new EfficientLTS();  
			eLTS.ITrain = trainSet.GetNumInstances();
			eLTS.ITest = testSet.GetNumInstances();
			// Q is the number of feature columns, that is, the series length used by the learner.
			eLTS.Q = T.getDimColumns();
			eLTS.T = T;
			eLTS.Y = O; 
			eLTS.alphabetSize = alphabetSize;
			eLTS.stepRatio = stepRatio;
			eLTS.paaRatio = paaRatio;
			eLTS.pcover = pcover;
			eLTS.falsePositiveProbability = falsePositiveProbability;
			eLTS.expectedNumberOfElements = expectedNumberOfElements;
			eLTS.maxIter = maxEpochs;
			// The smallest sliding window is 20 percent of the series length, truncated. For
			// example, Q = 24 gives 4.8, which becomes 4.
			eLTS.slidingWindow_miniunit = (int)(L * T.getDimColumns());
			eLTS.lambdaW = lambdaW;
			eLTS.eta = eta;
			eLTS.alpha = alpha;

		    // call the learning parts of it 
		    trainSet.ReadNominalTargets();
		    eLTS.nominalLabels = new ArrayList<Double>(trainSet.nominalLabels);
		    long before_learn = System.currentTimeMillis();		    
		    eLTS.Learn(trainSet);
		    long  endTime = System.currentTimeMillis();
		    
		    //printing the results
		    Logging.println(eLTS.ReduceGetMCRTestSet()+" "+eLTS.GetMCRTrainSet()+" "+eLTS.AccuracyLossTrainSet()+" learn time="+(endTime-before_learn)+" before_learn time="+(before_learn-startTime),Logging.LogLevel.DEBUGGING_LOG);
		    
		    bspcoverInfoTextArea.append("\nBSPCOVER Done !"); 
		    // The test error rate, train error rate and train-set loss are printed once to the log
		    // above and once here, so each is computed twice.
		    bspcoverInfoTextArea.append("\nTest Error rate: " + eLTS.ReduceGetMCRTestSet() + ", Train Error rate: " + eLTS.GetMCRTrainSet() + ", Test Loss: " + eLTS.AccuracyLossTrainSet()); 
		    bspcoverInfoTextArea.append("\nlearn time: " + (endTime-before_learn) + "ms, initial time: " + (before_learn-startTime) + "ms");
		    bspcoverInfoTextArea.paintImmediately(bspcoverInfoTextArea.getBounds());
		    
		    bspcoverInfoTextArea.append("\nShapelete Generated path: "); 		    
		    bspcoverInfoTextArea.append("\n" + shapeletGenerationPath); 
		    bspcoverInfoTextArea.append("\nGenerate the shapelet successfully !");		    
		    bspcoverInfoTextArea.paintImmediately(bspcoverInfoTextArea.getBounds());
	        }

   }
   
 //*********************************************   
 //---------------------------------------------
 //  READ SHAPELET CONTENT --> ArrayList double FROM BSPCOVER   
 //---------------------------------------------
 //*********************************************  
   
   public boolean LoadShapelet()
   {
	   // The chooser opens on root/experimentI/shapelet. It accepts files and directories.
	   String shapletGenerationPath = root + "/experimentI/shapelet/";
	   whetherLoadShapelet = true;
	   
	   //load shapelet directory path
	   JFileChooser shapeletChooser = new JFileChooser();
	   shapeletChooser.setCurrentDirectory(new java.io.File(shapletGenerationPath));
	   shapeletChooser.setDialogTitle("Pick a Shapelet File");
	   shapeletChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	   shapeletChooser.setAcceptAllFileFilterUsed(false);
	      //
	      if(shapeletChooser.showOpenDialog(frmTimeSeries) == JFileChooser.APPROVE_OPTION) { 
	        shapeletDirectory = shapeletChooser.getSelectedFile();
	        System.out.println(" Selected shapelet directory:" + shapeletDirectory.getAbsolutePath());}
	      else {
	        System.out.println("No Selection ");}
		            
       //Read the shapelet file and set structure
       try
       {
    	   String line;
		   StringBuilder stringBuilder = new StringBuilder();
		   
		   //Get the shapelet numbers
		   BufferedReader brNum = Files.newBufferedReader(Paths.get(shapeletDirectory.getAbsolutePath()));
		   int lineNum = 0;
		   while((line = brNum.readLine()) != null) {
		   lineNum++;
		   }		   
		   brNum.close();
		   
		   shapeletDoubleBackUp = new ArrayList[lineNum];
		   
           // Try-with resources statement (Since Java 7) to set the shapelet content (double) from file for shapeletDoubleBackUp
           try (BufferedReader br = Files.newBufferedReader(Paths.get(shapeletDirectory.getAbsolutePath()));) {
               int i = 0;
               while ((line = br.readLine()) != null) {
                   // Each line is one shapelet, given as comma-separated numbers. For example,
                   // "0.1,0.5,-0.3" becomes a list of three values. A blank line splits to one
                   // empty string, and parseDouble then throws NumberFormatException, which only
                   // the outer catch handles.
                   String[] shapeletString = line.split(",");
                   
                   shapeletDoubleBackUp[i] = new ArrayList<Double>();   
                   
                   for (int k = 0; k < shapeletString.length; k++)
                   {shapeletDoubleBackUp[i].add(Double.parseDouble(shapeletString[k]));}
                   
                   i++;
               }
               
               // This is reached only after every line has parsed, so shapeletDouble is replaced
               // only by a complete array.
               shapeletDouble = shapeletDoubleBackUp;
               
           } catch (IOException e) {
               System.err.format("IOException: %s%n", e);
               // Points the backup back at the previous shapelets, so a failed read leaves the
               // earlier array in both fields.
               shapeletDoubleBackUp = shapeletDouble;
               return false;
           }
              
      }
       catch(Exception exc)
       {
           exc.printStackTrace();
           // A failed read keeps the shapelets loaded before, list and charts as they were
           shapeletDoubleBackUp = shapeletDouble;
           return false;
       }       
		       
       //Updatte Information Bar
        noShapelets.setVisible(true);
        
        
        // The list is rebuilt with numbers 0 to n-1 in file order. The sort run by the load button
        // afterwards changes which shapelet each number refers to.
        noShapelets.setText("Num of shapelets: "+shapeletDouble.length); 
        
		//Update Shapelet List
		DefaultListModel shapeletlistModel = new DefaultListModel();
		for (int i = 0; i < shapeletDouble.length ; i++)
		{
			 shapeletlistModel.addElement(String.valueOf(i));
		}
		shapeLetList.setModel(shapeletlistModel);
		System.out.println("Loaded "+shapeletDouble.length+" shapelets.");
		
		// Needs dataSet for the x range and tsChart for the overlay trace, so it fails if no
		// dataset has been loaded yet.
		CreateChart_II();
		
		 //Set default value from shapelet list
	      if(shapeLetList.getModel().getSize() > 0) {shapeLetList.setSelectedIndex(0);}
	      return true;
	  }
   
   //*********************************************   
   //---------------------------------------------
   //--->QUICK BUILD AND SHOW chart                             
   //---------------------------------------------
   //*********************************************  
   public void CreateChart()
   {      
	  // The x range runs from -1 to numFeatures+1, leaving one unit of margin on each side. With
	  // 24 features the bounds are -1 and 25, and tsChartWidth is 13.
	  tsChartXL = -1.0;
	  tsChartXR = dataSet.numFeatures+1;
	  oldScale = 1.0;             //Constant for initial value 
	  
	  tsChartWidth = (tsChartXR - tsChartXL)/2;
	  
	  //Creat two Charts
      tsChart = new Chart2D(); 
      tsChart_III = new Chart2D();
      
      //Add traces to panel
      originalTimeSeriesTrace = new Trace2DSimple("Original Time Series Trace"+" \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");
      interpolatedTimeSeriesTrace = new Trace2DSimple("Interpolated Trace"+" \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");  
      
      originalTimeSeriesTrace.setColor(Color.BLUE);
      interpolatedTimeSeriesTrace.setColor(Color.RED);
      
      lableForts_Chart_III = new Trace2DSimple("Time Series Traces"+" \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");
      lableForts_Chart_III.setColor(Color.ORANGE);
      
      
      //Add chart Traces         
      tsChart.addTrace(originalTimeSeriesTrace);    
      tsChart.addTrace(interpolatedTimeSeriesTrace);  
      
      tsChart_III.addTrace(lableForts_Chart_III);
      
      //Add Charts to Panels and size them
      chartPanel.removeAll();
      chartPanel_III.removeAll();
      chartPanel.add(tsChart);      
      chartPanel_III.add(tsChart_III);
      
      tsChart.setSize(chartPanel.getSize());
      tsChart_III.setSize(chartPanel_III.getSize());
      
      //Add title
      tsChart.getAxisX().setAxisTitle(new IAxis.AxisTitle("Time"));
      // A fixed viewport keeps the x range from following the data, so the zoom and shift methods
      // fully control what is shown.
      tsChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(-1.0, dataSet.numFeatures+1)));
      
      tsChart_III.getAxisX().setAxisTitle(new IAxis.AxisTitle("Time"));
      tsChart_III.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(-1.0, dataSet.numFeatures+1)));
     
      //The Chart Chart_I & Chart_III Y axes is titled "Value".
      tsChart.getAxisY().setAxisTitle(new IAxis.AxisTitle("Value"));
      tsChart_III.getAxisY().setAxisTitle(new IAxis.AxisTitle("Value"));
   }

   public void CreateChart_II()
   {      
	  //Create Chart_II
	  tsChart_II = new Chart2D();
      
      //Add traces to Chart_II
      originalShapeletTrace_II = new Trace2DSimple("Shapelet");
      // The same green as the overlay trace and its caption on the main chart.
      originalShapeletTrace_II.setColor(Color.GREEN);
      
      //Add traces to Chart_I
      originalShapeletTrace = new Trace2DSimple("Shapelet Trace"+" \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 ");            
      originalShapeletTrace.setColor(Color.GREEN);
      
      //Add Chart_II Traces         
      tsChart_II.addTrace(originalShapeletTrace_II);                  
      
      //Add Chart_II to Panel
      chartPanel_II.removeAll();
      chartPanel_II.add(tsChart_II);     
      
      //Size the Chart_II
      tsChart_II.setSize(chartPanel_II.getSize());
      
      //Add title
      tsChart_II.getAxisX().setAxisTitle(new IAxis.AxisTitle("Time"));
      // Uses the same -1 to numFeatures+1 range as the other charts, so a shapelet drawn at its
      // matched position lines up with the series above.
      tsChart_II.getAxisX().setRange(new Range(-1.0, dataSet.numFeatures+1));
      tsChart_II.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(-1.0, dataSet.numFeatures+1)));
      tsChart_II.getAxisY().setAxisTitle(new IAxis.AxisTitle("Value"));
      
      //Add Chart_I traces
      tsChart.addTrace(originalShapeletTrace);
   }
   
 //*********************************************   
 //---------------------------------------------
 //--->ANALYSIS TIME SERIES ACTION BUTTON GROUP                          
 //---------------------------------------------
 //*********************************************  
   
  	public void ChangeLabelSelection()
    {       
  		dataSet_II = new DataSet();
		try{
			
	  		 // The selected value is the label Double. Its text is parsed back as a float, so
	  		 // "1.0" becomes 1.0f, and that value is passed to FilterByLabel.
	  		 float selectedLabel = Float.parseFloat(labelList.getSelectedValue().toString());
	  		 System.out.println("selectedLabelIndex: " + selectedLabel);
		 
			 //reset time series dataset according to the label selection -- dataSet_II and reset list model
			 dataSet_II = dataSet.FilterByLabel(selectedLabel); 
			 
			 System.out.println("dataSet_II.instances.size(): " + dataSet_II.instances.size());
			 System.out.println("dataSet_II.instances.size(): " + dataSet_II.instances.size());
			 
			 //Shuffle the dateset choose
			 if(shuffleDataSetCheckBox.isSelected())
			 {
				String tfFolder = "/Users/researcher/Documents/BSPCOVER/DATESET_SOURCE/transformation_fields";
			 	TransformationFieldsGenerator.getInstance().transformationScale = 0.5; 
			 	dataSet_II= Distorsion.getInstance().DistortTransformationField(dataSet_II, tfFolder);
			 }
			    		
			 //Reset sparse Dataset
			 sparseDataSet= null;
			 
			 DefaultListModel listModel_III = new DefaultListModel();
			 for (int i = 0; i < dataSet_II.instances.size() ; i++)
		     {
		         listModel_III.addElement(String.valueOf(i));
		     }
			 
			 //Reset timeSeriesList model and reset selection
			 timeSeriesList.setModel(listModel_III);
	       			 
		     noPointsTextField.setText("Num of time series: "+dataSet_II.instances.size());
		     
		     //Reset range settings
		     timeSeriesRangeMin.setText("0");
		     // The maximum becomes the last valid index. For example, 12 series give 0 and 11. An
		     // empty set gives -1, which EnableSetTsIdRange treats as nothing to rebuild.
		     timeSeriesRangeMax.setText(String.valueOf(dataSet_II.instances.size()-1)); 
		     
		     } 
			 catch(Exception exc)
			 {
				 exc.printStackTrace();
			 }
		
		//Set default value from trajectory list
	      if(timeSeriesList.getModel().getSize() > 0) {timeSeriesList.setSelectedIndex(0);}      
  	  }
  	
  	  
   public void ChangeSelectedTrajectory()
   {
		try
		{
			//Load selected time series
			int selectedTrajectoryIndex = Integer.parseInt(timeSeriesList.getSelectedValue().toString());
			
			originalTimeSeries = dataSet_II.instances.get(selectedTrajectoryIndex);
			// Both fields refer to the same instance. The main chart draws one, and chart III
			// draws the other.
			originalTimeSeries_III = originalTimeSeries;
			manipulatedTimeSeries = null;
			
			//Updatte Information Bar
			labelTextField.setVisible(true); 
		    // The target is cast to int, which truncates it. For example, 2.0 is shown as 2.
		    labelTextField.setText("Label class: "+(int)dataSet_II.instances.get(selectedTrajectoryIndex).target);   
		    
		    if(imputeCheckBox.isSelected())
		    {         
		    }
		    
		    //Re-draw the time series charts and reload the chart labels
			System.out.println("Invoke ReDrawTimeSeriesChart()");
		    // The main chart is reset and redrawn first. Chart III then gains one more trace, and
		    // the captions are updated last.
		    ReDrawTimeSeriesChart();
		    // Adds a new trace without clearing the earlier ones, so chart III shows every series
		    // selected so far until Clear All removes all its traces.
		    ReDrawTimeSeriesChart_II();
		    ReloadTracesLabelsForReDrawTimeSeriesChart();
		        
		    //Re-Draw Shapelet Chart
		    if(whetherLoadShapelet){ReDrawShapeletChart();}
			} 
		catch (Exception exc) 
			{
		    exc.printStackTrace();
		    }
	 }
   
   public void ChangeSelectedShapelet()
   {
		try
		{ 
		//Load selected Shapelet
		selectedshapeletIndex = Integer.parseInt(shapeLetList.getSelectedValue().toString());
		
	    labelShapelet.setVisible(true); 
	    labelShapelet.setText("Shapelet length: " + shapeletDouble[selectedshapeletIndex].size());
		
		//Draw again, with new shapelet
		ReDrawShapeletChart();
		ReDrawShapeletChart_II();
		
		//Reloading labels
		ReloadTracesLabelsForReDrawTimeSeriesChart();
		
		} 
		catch (Exception exc) 
		{
		    exc.printStackTrace();}
		
	 }
     
   public void ReDrawTimeSeriesChart()
   {
	   //Reset X and scale parameters      
	   tsChartXL = -1;
	   tsChartXR = dataSet.numFeatures+1;
	   oldScale = 1.0;             

	   //reset Fixed Viewport X axis
	   tsChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(-1.0, dataSet.numFeatures+1)));
	 
	   //Reset scale spinner      
	   spinner.setValue(1.0);
	   
	   // Only the series trace is refilled below. The interpolated trace is just emptied here.
	   originalTimeSeriesTrace.removeAllPoints();
	   interpolatedTimeSeriesTrace.removeAllPoints();
	   
	    if(originalTimeSeries != null)
	       {
	           //Draw basic points
	    	   
	           int numPoints = originalTimeSeries.features.size(); 
	           
	           System.out.println("-> OriginalTimeSeries.features.size():" + originalTimeSeries.features.size());
	           
	           for(int i=0; i<numPoints; i++)
	           {
	               FeaturePoint p = originalTimeSeries.features.get(i);
	               
	               // Only points that are PRESENT and whose value is not Double.MAX_VALUE are
	               // plotted. The x value stays the point's index, so skipping a point does not
	               // shift the later ones, although the line joins the points on either side of
	               // it.
	               if((p.status == FeaturePoint.PointStatus.PRESENT) && (p.value  != Double.MAX_VALUE)) {originalTimeSeriesTrace.addPoint(i, p.value);}
	           	}
	       		}
    }
   
   public void ReDrawTimeSeriesChart_II()
   {

	   //Draw new TimeSeries_III      
	   Trace2DSimple newTimeSeriesTrace_III = new Trace2DSimple("");
	   
	   // Every new trace gets an empty name and orange color, so series added to chart III look
	   // the same apart from their shape.
	   newTimeSeriesTrace_III.setColor(Color.ORANGE);
	   
	   //Add new time series to Chart III
	   tsChart_III.addTrace(newTimeSeriesTrace_III);
	   
	   //Draw basic points for newTimeSeriesTrace_III
	   if(originalTimeSeries_III != null)
       {
           //Draw basic points       	   
           int numPoints_III = originalTimeSeries_III.features.size(); 
           System.out.println("-> OriginalTimeSeries_III.features.size():" + numPoints_III);
           
           for(int i=0; i<numPoints_III; i++)
           {
               FeaturePoint p_III = originalTimeSeries_III.features.get(i);
               
               if((p_III.status == FeaturePoint.PointStatus.PRESENT) && (p_III.value  != Double.MAX_VALUE)) {newTimeSeriesTrace_III.addPoint(i, p_III.value);}
           	}
       		}
   }
   
   public void ReDrawShapeletChart()
   {
	   originalShapeletTrace.removeAllPoints();
	   
	   int startPosition = 0;
	   double distanceBetweenST = 0;
	   double distanceTmp = Double.MAX_VALUE;
	   
	   //set corrdinator to draw the shapelet
	   if(shapeletDouble[selectedshapeletIndex] != null)
	   {  
	       System.out.println("shapelet length: " + shapeletDouble[selectedshapeletIndex].size());
	       
		   // Tries every start position i from 0 to n-m, where n is the series length and m the
		   // shapelet length, and computes the Euclidean distance to each window. For example, n =
		   // 24 and m = 5 give 20 windows. Strict < keeps the first of equal minima. If the
		   // shapelet is longer than the series, the loop never runs, so startPosition stays 0 and
		   // distanceTmp stays Double.MAX_VALUE.
		   for(int i = 0; i < originalTimeSeries.features.size() - shapeletDouble[selectedshapeletIndex].size() + 1; i++)
		   {
			   distanceBetweenST = 0;
			   for(int j = 0; j < shapeletDouble[selectedshapeletIndex].size(); j++)
			   {
				   distanceBetweenST +=  Math.pow(originalTimeSeries.features.get(j+i).value - shapeletDouble[selectedshapeletIndex].get(j), 2);				   
			   }
			   
			   distanceBetweenST = Math.sqrt(distanceBetweenST);
			   
			   if(distanceBetweenST < distanceTmp) {distanceTmp = distanceBetweenST; startPosition = i;}
		   }
		   
		   //round the distance
		   distanceST.setVisible(true);
		   // Rounds to two decimals: 3.14159 times 100 is 314.159, which rounds to 314 and shows
		   // as 3.14.
		   distanceST.setText("distance TS: " + (double)Math.round(distanceTmp*100)/100);

		   for(int i = 0; i < shapeletDouble[selectedshapeletIndex].size(); i++)
		   {
			   // The shapelet is drawn from the matched start, so it lies over the window it fits
			   // best. For example, a start of 7 and length 5 plot x = 7 to 11.
			   originalShapeletTrace.addPoint(startPosition + i, shapeletDouble[selectedshapeletIndex].get(i));
		   }
	   }
   }
   
   public void ReDrawShapeletChart_II()
   {
	   originalShapeletTrace_II.removeAllPoints();
	   // The trace name shows the list entry, which is the position in the sorted array.
	   originalShapeletTrace_II.setName("Shapelet no. "+shapeLetList.getSelectedValue().toString());
	   
	   int startPosition = 0;
	   double distanceBetweenST = 0;
	   double distanceTmp = Double.MAX_VALUE;
	   
	   //set corrdinator to draw the shapelet
	   if(shapeletDouble[selectedshapeletIndex] != null)
	   {  
		   // The same search as in ReDrawShapeletChart on the same data, so distanceST_II always
		   // shows the same value as distanceST.
		   for(int i = 0; i < originalTimeSeries.features.size() - shapeletDouble[selectedshapeletIndex].size() + 1; i++)
		   {
			   distanceBetweenST = 0;
			   for(int j = 0; j < shapeletDouble[selectedshapeletIndex].size(); j++)
			   {
				   distanceBetweenST +=  Math.pow(originalTimeSeries.features.get(j+i).value - shapeletDouble[selectedshapeletIndex].get(j), 2);				   
			   }
			   
			   distanceBetweenST = Math.sqrt(distanceBetweenST);
			   
			   if(distanceBetweenST < distanceTmp) {distanceTmp = distanceBetweenST; startPosition = i;}
		   }
		   
		   //round the distance
		   distanceST_II.setVisible(true);
		   distanceST_II.setText("distance_II TS: " + (double)Math.round(distanceTmp*100)/100);

		   for(int i = 0; i < shapeletDouble[selectedshapeletIndex].size(); i++)
		   {
			   originalShapeletTrace_II.addPoint(startPosition + i, shapeletDouble[selectedshapeletIndex].get(i));
		   }
	   }
   }
   
   public void ReloadTracesLabelsForReDrawTimeSeriesChart()
   {
	   // Both this list and the shapelet list must have a selection. If either is empty,
	   // getSelectedValue returns null and toString throws, which is left to the caller's catch.
	   int selectedTrajectoryIndex = Integer.parseInt(timeSeriesList.getSelectedValue().toString());
	   
	   //The original time series chart only
	   chartI_TS_TextField.setText("Class Label No.: "+(int)dataSet_II.instances.get(selectedTrajectoryIndex).target);
	   chartI_Interpolated_TextField.setText("Time Series No.: "+selectedTrajectoryIndex);
	   chartI_Shapelet_TextField.setText("Shapelet No.: "+shapeLetList.getSelectedValue().toString());
	      
   }
   
  //*********************************************   
  //---------------------------------------------
  //--->MAINTAIN RANGING SETTINGS                              
  //---------------------------------------------
  //*********************************************
    
  public void EnableSetTsIdRange(int min, int max)
   {
	  // Keeps the indices in dataSet_II that fall within min and max, inclusive. Entries keep
	  // their original numbers, so selection still finds the right instance. For example, 12
	  // series with min 3 and max 20 list 3 to 11. A negative max leaves the list as it is, and
	  // the message is shown either way.
	  if(max >= 0)
   	{
    	DefaultListModel newListModel_III = new DefaultListModel();
    	for (int i = 0; i < dataSet_II.instances.size() ; i++)
		{  
			  if(i >= min && i <= max)
			  {
			      newListModel_III.addElement(String.valueOf(i));
			  }  
		}
		
	    timeSeriesList.setModel(newListModel_III);
   	}
	JOptionPane.showMessageDialog(frmTimeSeries, "Ranging TimeSeries successfully!");
   }
  
  public void EnableSetShptIdRange(int min, int max)
  {
	  // The same filter applied over positions in the sorted shapelet array. For example, the
	  // defaults 1 and 20 with 8 shapelets list 1 to 7. It reads shapeletDouble, so shapelets must
	  // have been loaded.
	  if(max >= 0)
   	{
    	DefaultListModel newShapeletListModel = new DefaultListModel();
    	for (int i = 0; i < shapeletDouble.length ; i++)
		{  
			  if(i >= min && i <= max)
			  {
				  newShapeletListModel.addElement(String.valueOf(i));
			  }  
		}
		
		shapeLetList.setModel(newShapeletListModel);
   	}
	JOptionPane.showMessageDialog(frmTimeSeries, "Ranging Shapelets successfully!");
  }   

  //*********************************************   
  //---------------------------------------------
  //--->MAINTAIN ZOOM AND SHIFT utility functions                              
  //---------------------------------------------
  //*********************************************  
  
   public void setScale(double scale)
   {
       // Only the change in scale is applied. Each bound moves inward by width times the change
       // over two. With a width of 13, going from 1.0 to 1.1 moves -1 to -0.35 and 25 to 24.35.
       // Over the spinner's range, the visible span is 26 - 13(scale - 1): 6.5 at 2.5 and 32.5 at
       // 0.5.
       double myScale = scale - oldScale;
       
       double xL = tsChartXL;
       double xR = tsChartXR;
       double myWidth = tsChartWidth;
       
       // The += and -= inside the Range arguments update the local bounds. Those updated values
       // are then stored back into the fields, so later shifts and zooms start from this view.
       tsChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(xL += myWidth * myScale/2, xR -= myWidth * myScale/2 )));      
       
       tsChartXL = xL;
       tsChartXR = xR;
       
       oldScale = scale;
       System.out.println("myWidth: " + myWidth);
       System.out.println("tsChartXL: " + tsChartXL);
       System.out.println("tsChartXR: " + tsChartXR);
   }
  
   public void TimeSeriesZoomIn()
   {
	   //Auto increase zoom in time series panel - zoom
	   double max = 2.5;
	   // The value is read through float, so later steps inherit float rounding. The guard stops
	   // raising the value once it is no longer below 2.4, keeping it within the spinner's 2.5
	   // maximum. The new value reaches setScale through the spinner's listener.
	   double currentVal = ((Double)spinner.getValue()).floatValue();
	   System.out.println("currentVal of zoom rate from TimeSeriesZoomIn(): " + currentVal);
	   if(currentVal < max - 0.1)
	   {spinner.setValue(currentVal + 0.1);}
	   
   }
   
   public void TimeSeriesZoomOut()
   {
	   //Auto decrease zoom in time series panel
	   double min = 0.5;
	   double currentVal = ((Double)spinner.getValue()).floatValue();
	   System.out.println("currentVal of zoom rate from TimeSeriesZoomOut(): " + currentVal);
	   // Steps down by 0.1 while the value is above 0.5. The float-rounded reading means the last
	   // step can land slightly above 0.5 rather than exactly on it.
	   if(currentVal > min)
	   {spinner.setValue(currentVal - 0.1);}
   }
   
   public void TimeSeriesMoveLeft()
   {
	   //Set limits for moving
	   double xL = tsChartXL;
       double xR = tsChartXR;
       
       // Both bounds move 0.5 to the right as long as the right bound is below 40. The check
       // happens before the move, so the bound can end as high as just under 40.5. For example,
       // 39.9 becomes 40.4, and then it stops.
       if(xR < 40 ){tsChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(xL += 0.5, xR += 0.5 )));}
       
       tsChartXL = xL;
       tsChartXR = xR;
   }
   
   public void TimeSeriesMoveRight()
   {
	 //Set limits for moving
	   double xL = tsChartXL;
       double xR = tsChartXR;
       
       // Both bounds move 0.5 to the left as long as the left bound is above -10. These limits are
       // fixed numbers and do not depend on the series length.
       if(xL > -10){tsChart.getAxisX().setRangePolicy(new RangePolicyFixedViewport(new Range(xL -= 0.5, xR -= 0.5 )));}
       
       tsChartXL = xL;
       tsChartXR = xR;
   }
   
   //*********************************************   
   //---------------------------------------------
   //--->SHAPELET LIST LENGTH DESC/ASC FUNCTIONS                            
   //---------------------------------------------
   //*********************************************  
   /*Ascending sort by insertion sort*/
   public void sortedByLength()
   {
	   // The temporary array is the backup array itself, so the sort rearranges
	   // shapeletDoubleBackUp in place. Afterwards all three fields refer to the same sorted
	   // array.
	   ArrayList<Double>[] shapeletDoubleTemp = shapeletDoubleBackUp;
	   int[] myArray = new int[shapeletDoubleBackUp.length]; 
	   
	   //get the length of array
	   for(int i = 0; i < shapeletDoubleBackUp.length; i++)
	   {
		   myArray[i] = shapeletDoubleBackUp[i].size(); 
	   } 
	   
	   //sort shapeletDouble by length 
	   for (int i = 1; i < myArray.length; i++)	   
	   {
		   int j;
		   int x = myArray[i];
		   ArrayList<Double> x_shapelet = shapeletDoubleBackUp[i];
		   // binarySearch over the sorted prefix [0, i) returns -(insertion)-1 when x is absent,
		   // and abs(r + 1) recovers the insertion point. When x is present, r + 1 gives the slot
		   // after the match it found, which may be any of the equal lengths, so ties need not
		   // keep file order. For example, lengths 5, 3, 8: at i = 1 the search gives -1, so j = 0
		   // and the result is 3, 5, 8.
		   j = Math.abs(Arrays.binarySearch(myArray, 0, i, x) + 1);
		   // Both arraycopy calls shift the same slots j to i-1 up by one, so lengths and
		   // shapelets move together and stay paired.
		   System.arraycopy(myArray, j, myArray, j + 1, i - j);
		   myArray[j] = x;
		   System.arraycopy(shapeletDoubleTemp, j, shapeletDoubleTemp, j + 1, i - j);
		   shapeletDoubleTemp[j] = x_shapelet;
	   }  
	   
	   shapeletDouble = shapeletDoubleTemp;
	   
	   for(int i = 0; i < shapeletDouble.length; i++)
	   {
		   System.out.println("shapeletDouble["+i+"] length: " + shapeletDouble[i].size());
	   }
	   
   }
   
  /*sorted SapeletList ASC*/
  public void sortedASC()
  {
	   // Lists positions 0 to n-1. Since the array is sorted by ascending length, this shows
	   // shortest first. It also discards any range filter set earlier.
	   DefaultListModel shapeletlistModelASC = new DefaultListModel();
	   for (int i = 0; i < shapeletDouble.length ; i++)
	   {
		 shapeletlistModelASC.addElement(String.valueOf(i));
	   }
	 shapeLetList.setModel(shapeletlistModelASC);
	 JOptionPane.showMessageDialog(frmTimeSeries, "Shapelets sorted by ascend successfully!");
  }
  
  /*sorted SapeletList DESC*/  
  public void sortedDESC()
  {
	   // For example, 4 shapelets are listed as 3, 2, 1, 0, longest first. Any range filter set
	   // earlier is discarded as well.
	   DefaultListModel shapeletlistModelDESC = new DefaultListModel();
	   for (int i = shapeletDouble.length - 1; i >= 0; i--)
	   {//shapeletDouble stays sorted ascending, so the indices are listed in reverse
		 shapeletlistModelDESC.addElement(String.valueOf(i));
	   }
	 shapeLetList.setModel(shapeletlistModelDESC);
	 JOptionPane.showMessageDialog(frmTimeSeries, "Shapelets sorted by descend successfully!");
  }
  
  //*********************************************   
  //---------------------------------------------
  //--->CLEAR ALL TIME SERIES ACTIONS                            
  //---------------------------------------------
  //*********************************************  
  public void ClearAllTimeSeries()
  {
	  // Resets the stored viewport and scale but not the axis range policy or the spinner. The
	  // next ReDrawTimeSeriesChart applies the full range again.
	  tsChartXL = -1;
	  oldScale = 1.0;
	  tsChartXR = dataSet.numFeatures+1;   
	  
	  //Clear the 1st chart
	  originalTimeSeriesTrace.removeAllPoints();
      // These traces exist only after a dataset has been loaded, and dataSet is read just above,
      // so Clear All requires a loaded dataset.
      interpolatedTimeSeriesTrace.removeAllPoints();
      // Load Shapelet creates the shapelet trace; before it there is none to clear
      if (originalShapeletTrace != null)
    	  originalShapeletTrace.removeAllPoints();
     
	  //Clear Chart III
	  tsChart_III.removeAllTraces();
	  
	  // Runs after removeAllTraces has taken every trace off chart III, including the one made in
	  // CreateChart. Later series selections add new traces to it.
	  System.out.println("-> Cleared AllTimeSeries!");

	  JOptionPane.showMessageDialog(frmTimeSeries, "Clear All!");
  }
  
  //*********************************************   
  //---------------------------------------------
  //--->MAIN FUNCTION                            
  //---------------------------------------------
  //*********************************************  
  public static void main(String[] args) {
      // Builds the whole window in the constructor on the calling thread, then shows it.
      TimeSeriesAnalysisGUI win = new TimeSeriesAnalysisGUI();
      win.frmTimeSeries.setVisible(true); 
      }
}
