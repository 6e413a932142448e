/*
 * Checks that standard-format models survive the trip a scoring engine makes and then score rows
 * to values worked out by hand. Each test sets up a model object through its setters and hands it
 * to scorer or transformer. Those go through build, which reports, releases, reads back and builds
 * the model. They then go through bound, which ties features a and b to input columns of the same
 * names. The static helpers assemble the tree nodes, forest members, neuron layers and Gaussian
 * mixtures that the models are made of.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.op.distribution.GaussianAssembly;
import org.gardavan.sengee.op.distribution.GaussianComponent;
import org.gardavan.sengee.op.model.classification.DecisionTreeModel;
import org.gardavan.sengee.op.model.classification.LogisticRegressionModel;
import org.gardavan.sengee.op.model.classification.MLPClassificationModel;
import org.gardavan.sengee.op.model.classification.NaiveBayesModel;
import org.gardavan.sengee.op.model.classification.RandomForestClassificationModel;
import org.gardavan.sengee.op.model.clustering.CLARANSModel;
import org.gardavan.sengee.op.model.clustering.DBSCANModel;
import org.gardavan.sengee.op.model.clustering.ModesModel;
import org.gardavan.sengee.op.model.discretization.BucketModel;
import org.gardavan.sengee.op.model.discretization.StringIndexerModel;
import org.gardavan.sengee.op.model.regression.RandomForestLinearModel;
import org.gardavan.sengee.op.model.regression.RegressionTree;
import org.gardavan.sengee.op.neuron.HiddenLayer;
import org.gardavan.sengee.op.neuron.NeuronLayer;
import org.gardavan.sengee.op.neuron.OutputLayer;
import org.gardavan.sengee.op.tree.cart.CartTreeNode;
import org.gardavan.sengee.op.tree.cart.DecisionNode;
import org.gardavan.sengee.op.tree.cart.NominalNode;
import org.gardavan.sengee.op.tree.cart.OrdinalNode;
import org.gardavan.sengee.op.tree.cart.RegressionNode;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.util.ModelDescriptorHelper;
import org.junit.Test;

import smile.math.matrix.Matrix;
import smile.neighbor.KDTree;
import smile.stat.distribution.GaussianDistribution;

/**
 * Job 72: standard models as a scoring engine gets them. An engine node reports the trained model
 * (ModelService.addModel), it is released to the model group, and the scoring engine reads it back
 * (ModelService.getModel), builds it, binds its features "a" and "b" to the input columns and
 * scores rows; the expected values are worked out by hand.
 */
public class StandardModelTest extends AbstractModelTest {

    @Test
    public void classifiesWithStandardModels() throws Exception {
        DecisionTreeModel tree = classifier(new DecisionTreeModel("tree"), "x", "y", "z");
        // Goes true on a <= 2.5 and then true on b == 1. So {1, 1} reaches the first leaf, {1, 0}
        // the second, and {3, 0} the third.
        tree.setRoot(ordinal(0, 2.5, nominal(1, 1, leaf(0, 3, 1, 0), leaf(1, 0, 4, 0)), leaf(2, 0, 0, 5)));
        SengeeEstimatorModel scorer = scorer(tree);
        double[] posteriori = new double[3];
        assertEquals("x", scorer.predict(new Object[] { 1, 1 }, posteriori));
        assertEquals("y", scorer.predict(new Object[] { 1, 0 }, posteriori));
        assertEquals("z", scorer.predict(new Object[] { 3, 0 }, posteriori));
        // The leaf counts {0, 0, 5} are smoothed by adding one to each class: (5 + 1) / (5 + 3) =
        // 6/8.
        assertEquals(6.0 / 8, posteriori[2], 1e-9);

        // binomial: sigmoid(a + b - 3); multinomial: softmax of (a, b, 0)
        LogisticRegressionModel binomial = classifier(new LogisticRegressionModel("lr2"), "no", "yes");
        binomial.setK(2);
        // The bias is the last coefficient. For {1, 1}, 1 + 1 - 3 = -1, and sigmoid(-1) = 1/(1 +
        // e) < 0.5 gives "no". For {2, 2} the logit is +1, which gives "yes".
        binomial.setCoefficients(new double[][] { { 1, 1, -3 } });
        scorer = scorer(binomial);
        posteriori = new double[2];
        assertEquals("no", scorer.predict(new Object[] { 1, 1 }, posteriori));
        assertEquals(1 / (1 + Math.exp(1)), posteriori[1], 1e-9);
        assertEquals("yes", scorer.predict(new Object[] { 2, 2 }, posteriori));
        LogisticRegressionModel multinomial = classifier(new LogisticRegressionModel("lr3"), "p", "q", "r");
        multinomial.setK(3);
        // There are two coefficient rows for three classes, and the last class keeps logit 0. {2,
        // 0} gives logits (2, 0, 0), which picks p. {0, 3} gives (0, 3, 0), which picks q. {-1,
        // -1} gives (-1, -1, 0), which picks r.
        multinomial.setCoefficients(new double[][] { { 1, 0, 0 }, { 0, 1, 0 } });
        scorer = scorer(multinomial);
        posteriori = new double[3];
        assertEquals("p", scorer.predict(new Object[] { 2, 0 }, posteriori));
        assertEquals("q", scorer.predict(new Object[] { 0, 3 }, posteriori));
        assertEquals("r", scorer.predict(new Object[] { -1, -1 }, posteriori));

        // one hidden unit relu(a + b - 1) feeding a sigmoid output
        MLPClassificationModel mlp = classifier(new MLPClassificationModel("mlp"), "x", "y");
        // One unit over two inputs with weights {1, 1} and bias -1. For {1, 2} it gives relu(2) =
        // 2, which becomes sigmoid(2) at the output.
        HiddenLayer hidden = layer(new HiddenLayer(), 1, 2, new double[] { 1, 1 }, -1);
        hidden.setActiviationFunctionName("RECTIFIER");
        OutputLayer output = layer(new OutputLayer(), 1, 1, new double[] { 1 }, 0);
        output.setOutputFunctionName("SIGMOID");
        mlp.setNet(new NeuronLayer[] { hidden });
        mlp.setOutput(output);
        scorer = scorer(mlp);
        posteriori = new double[2];
        assertEquals("y", scorer.predict(new Object[] { 1, 2 }, posteriori));
        assertEquals(1 / (1 + Math.exp(-2)), posteriori[1], 1e-9);
        assertEquals("x", scorer.predict(new Object[] { -3, -3 }, posteriori));
        // For {-3, -3}, relu(-7) = 0 and sigmoid(0) = 0.5. The tie goes to the first label, "x".
        assertEquals(0.5, posteriori[1], 1e-9);

        // class x: both features N(0, 1); class y: both N(10, 1)
        NaiveBayesModel bayes = classifier(new NaiveBayesModel("nb"), "x", "y");
        bayes.setPriori(new double[] { 0.5, 0.5 });
        // One row per class and one Gaussian per feature. {1, 0} lies close to the class means of
        // 0, and {9, 11} close to 10.
        bayes.setProb(new GaussianAssembly[][] { { gaussian(0), gaussian(0) }, { gaussian(10), gaussian(10) } });
        scorer = scorer(bayes);
        assertEquals("x", scorer.predict(new Object[] { 1, 0 }, new double[2]));
        assertEquals("y", scorer.predict(new Object[] { 9, 11 }, new double[2]));

        // weights 1 and 2: [10/11, 1/11] + 2 * [1/5, 4/5] leans to "1" when a <= 0.5
        RandomForestClassificationModel forest = new RandomForestClassificationModel("rfc");
        forest.setLabels(new String[] { "0", "1" });
        forest.setClassificationTreeModels(new RandomForestClassificationModel.ClassificationTreeModel[] {
                classificationTree(leaf(0, 9, 0), 1),
                classificationTree(ordinal(0, 0.5, leaf(1, 0, 3), leaf(0, 3, 0)), 2) });
        scorer = scorer(forest);
        posteriori = new double[2];
        assertEquals(1.0, scorer.predict(new Object[] { 0, 0 }, posteriori));
        // For a = 0 the second tree takes its true child, whose counts {0, 3} smooth to [1/5,
        // 4/5]. The first tree gives [10/11, 1/11]. Weighting them 1 and 2 and dividing by 3 gives
        // (1/11 + 1.6) / 3 ≈ 0.56 for "1".
        assertEquals((1.0 / 11 + 1.6) / 3, posteriori[1], 1e-9);
        // For a = 1 the second tree gives [4/5, 1/5], so the share for "1" drops to (1/11 + 0.4) /
        // 3 ≈ 0.16.
        assertEquals(0.0, scorer.predict(new Object[] { 1, 0 }, posteriori));
    }

    @Test
    public void clustersWithStandardModels() throws Exception {
        CLARANSModel clarans = new CLARANSModel("clarans");
        clarans.setCentroids(new double[][] { { 0, 0 }, { 10, 10 } });
        SengeeEstimatorModel scorer = scorer(clarans);
        assertEquals(1, scorer.predict(new Object[] { 9, 8 }, null));
        // {5, 5} is equally far from both centroids, and the tie goes to centroid 0.
        assertEquals(0, scorer.predict(new Object[] { 5, 5 }, null));
        clarans.setDistanceName("manhattan");
        try {
            // scorer reports and builds the changed model again. The scorer built earlier keeps
            // the distance it was built with.
            scorer(clarans).predict(new Object[] { 1, 1 }, null);
            throw new AssertionError("an unknown distance is refused");
        } catch (UnsupportedOperationException e) {
            assertEquals("Unsupported distance name 'manhattan'!", e.getMessage());
        }

        // Hamming distance to {1, 2} and {3, 4}; a tie goes to the first centroid
        ModesModel modes = new ModesModel("modes");
        modes.setCentroids(new int[][] { { 1, 2 }, { 3, 4 } });
        scorer = scorer(modes);
        assertEquals(1, scorer.predict(new Object[] { 3, 4 }, null));
        // {3, 2} differs from each centroid in one position. The tie goes to centroid 0.
        assertEquals(0, scorer.predict(new Object[] { 3, 2 }, null));

        // two neighbours within 1.5 make a member; fewer make an outlier
        DBSCANModel dbscan = new DBSCANModel("dbscan");
        dbscan.setLabels(new String[] { "A", "B" });
        dbscan.setMinPts(2);
        dbscan.setRadius(1.5);
        double[][] points = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 10, 10 }, { 11, 10 } };
        dbscan.setKdTree(new KDTree<double[]>(points, points));
        dbscan.setNodeLableIndexes(new int[] { 0, 0, 0, 1, 1 });
        scorer = scorer(dbscan);
        // Within radius 1.5, the points (0, 0), (1, 0) and (0, 1) are each about 0.71 away. That
        // meets minPts, and their label index 0 gives "A".
        assertEquals("A", scorer.predict(new Object[] { 0.5, 0.5 }, null));
        // (10, 10) and (11, 10) are each 0.5 away, which is exactly two neighbours, so the row
        // takes "B".
        assertEquals("B", scorer.predict(new Object[] { 10.5, 10 }, null));
        // No stored point lies within 1.5 of {5, 5}. The outlier comes back as the text of
        // Integer.MAX_VALUE.
        assertEquals(String.valueOf(Integer.MAX_VALUE), scorer.predict(new Object[] { 5, 5 }, null));
    }

    @Test
    public void discretizesWithStandardModels() throws Exception {
        // buckets [0, 10) and [10, 20], the last edge inclusive; one row of splits serves every feature
        BucketModel bucket = new BucketModel("bucket");
        bucket.setBucketSplits(new double[][] { { 0, 10, 20 } });
        SengeeTransformerModel transformer = transformer(bucket);
        assertArrayEquals(new Object[] { 0.0, 1.0 }, transformer.transform(new Object[] { 5, 20 }));
        // 25 lies above the last edge and -1 below the first, so both map to -1.0.
        assertArrayEquals(new Object[] { -1.0, -1.0 }, transformer.transform(new Object[] { 25, -1 }));
        bucket.setBucketSplits(new double[][] { { 0, 10, 20 }, { 0, 1, 2, 3 } });
        transformer = transformer(bucket);
        // Once there is a row of splits per feature, 15 falls in [10, 20) of the first row. 2.5
        // falls in [2, 3] of the second.
        assertArrayEquals(new Object[] { 1.0, 2.0 }, transformer.transform(new Object[] { 15, 2.5 }));
        try {
            transformer.transform(new Object[] { "x", 1 });
            throw new AssertionError("a text value is refused");
        } catch (SengeeRuntimeException e) {
            assertTrue(e.getMessage().startsWith("Unsupported type java.lang.String!"));
        }

        StringIndexerModel indexer = new StringIndexerModel("indexer");
        indexer.setLabelsArray(new String[][] { { "lo", "hi" }, { "a", "b", "c" } });
        transformer = transformer(indexer);
        assertArrayEquals(new Object[] { 1, 2 }, transformer.transform(new Object[] { "hi", "c" }));
        // A value outside the feature's label list maps to null instead of an index.
        assertArrayEquals(new Object[] { null, 0 }, transformer.transform(new Object[] { "mid", "a" }));
    }

    @Test
    public void regressesWithStandardModels() throws Exception {
        SengeeEstimatorModel scorer = scorer(linearModel("linear", "standard"));
        assertEquals(24.0, scorer.predict(new Object[] { 4, 5 }, null));

        // the mean of the trees' leaves: 2, 4 and 10 or 0 on b <= 0
        RandomForestLinearModel forest = new RandomForestLinearModel("rfr");
        forest.setRegressionTreeModels(new RandomForestLinearModel.RegressionTreeModel[] { regressionTree(value(2)),
                regressionTree(value(4)), regressionTree(ordinal(1, 0, value(10), value(0))) });
        scorer = scorer(forest);
        // b = 0 satisfies b <= 0, so the third tree gives 10. The mean is (2 + 4 + 10) / 3 = 16/3.
        assertEquals(16.0 / 3, (Double) scorer.predict(new Object[] { 1, 0 }, null), 1e-9);
        // b = 1 sends the third tree to 0, so the mean is (2 + 4 + 0) / 3 = 2.
        assertEquals(2.0, scorer.predict(new Object[] { 1, 1 }, null));
    }

    @Test
    public void aModelBindsOnlyToColumnsItHas() throws Exception {
        SengeeModel model = build(linearModel("linear", "standard"));
        try {
            // The model's features are a and b, and the input has no b column. The error names the
            // model's feature 'b'.
            model.bindFeatures(columns("a", "c"), new String[] { "a", "x" });
            throw new AssertionError("an absent column is refused");
        } catch (IllegalArgumentException e) {
            assertEquals("There is no matched column for feature 'b'", e.getMessage());
        }
        try {
            // A single name against the model's two features is refused before any column is
            // matched.
            model.bindFeatures(columns("a", "b"), new String[] { "a" });
            throw new AssertionError("a short feature list is refused");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid features!", e.getMessage());
        }
    }

    /**
     * Reports the model as standard, releases it, reads it back as a scoring engine does and
     * builds it.
     */
    protected SengeeModel build(AbstractSengeeModel<?> model) throws Exception {
        model.setModelFormat(SengeeModel.MF_STANDARD);
        // Feature names that are already set are kept. Otherwise they default to a and b, which
        // are the column names that bound supplies.
        if (model.getFeatureNames() == null) {
            model.setFeatureNames(new String[] { "a", "b" });
        }
        // Each call reports under a fresh unique task name, so repeated builds of one model object
        // do not collide.
        String modelId = release(report(model, unique("task"))).get("id").getAsString();
        ModelService modelService = (ModelService) mortenJpaNodeManager.lookup(ModelService.class);
        // Reads release "0.1" of the model back from the service and builds it as a standard
        // model.
        return ModelDescriptorHelper.buildStandardModel(modelService.getModel(modelId, "0.1"));
    }

    protected SengeeModel bound(AbstractSengeeModel<?> model) throws Exception {
        SengeeModel standard = build(model);
        // The caller casts the result to SengeeEstimatorModel or SengeeTransformerModel. A model
        // of the other kind fails that cast.
        standard.bindFeatures(columns("a", "b"), new String[] { "a", "b" });
        return standard;
    }

    protected SengeeEstimatorModel scorer(AbstractSengeeModel<?> model) throws Exception {
        return (SengeeEstimatorModel) bound(model);
    }

    protected SengeeTransformerModel transformer(AbstractSengeeModel<?> model) throws Exception {
        return (SengeeTransformerModel) bound(model);
    }

    static GeneralColumnSetMetadata columns(String... names) {
        GeneralColumnSetMetadata columns = new GeneralColumnSetMetadata("input");
        for (String name : names) {
            columns.getColumns().add(new GeneralColumnMetadata(name));
        }
        return columns;
    }

    static <T extends AbstractEstimatorModel<?>> T classifier(T model, String... labels) {
        model.setLabels(labels);
        // A String predict type makes predict return the label text, as the classifier tests
        // assert.
        model.setPredictType(DataTypeName.String);
        return model;
    }

    /**
     * output is the class index the leaf predicts. count holds its per-class training counts,
     * which the posterior smoothing reads.
     */
    static DecisionNode leaf(int output, int... count) {
        DecisionNode leaf = new DecisionNode();
        leaf.setOutput(output);
        leaf.setCount(count);
        return leaf;
    }

    static RegressionNode value(double output) {
        RegressionNode leaf = new RegressionNode();
        leaf.setOutput(output);
        return leaf;
    }

    /**
     * The true child is taken when the feature's value is at most value, as the tree and forest
     * tests show.
     */
    static OrdinalNode ordinal(int feature, double value, CartTreeNode trueChild, CartTreeNode falseChild) {
        OrdinalNode node = new OrdinalNode();
        node.setFeature(feature);
        node.setValue(value);
        node.setTrueChild(trueChild);
        node.setFalseChild(falseChild);
        return node;
    }

    static NominalNode nominal(int feature, int value, CartTreeNode trueChild, CartTreeNode falseChild) {
        NominalNode node = new NominalNode();
        node.setFeature(feature);
        node.setValue(value);
        node.setTrueChild(trueChild);
        node.setFalseChild(falseChild);
        return node;
    }

    static RandomForestClassificationModel.ClassificationTreeModel classificationTree(CartTreeNode root,
            double weight) {
        RandomForestClassificationModel.ClassificationTreeModel tree =
                new RandomForestClassificationModel.ClassificationTreeModel();
        tree.setRoot(root);
        tree.setWeight(weight);
        return tree;
    }

    static RandomForestLinearModel.RegressionTreeModel regressionTree(CartTreeNode root) {
        RegressionTree regressionTree = new RegressionTree();
        regressionTree.setRoot(root);
        RandomForestLinearModel.RegressionTreeModel tree = new RandomForestLinearModel.RegressionTreeModel();
        tree.setRegressionTree(regressionTree);
        return tree;
    }

    /**
     * Builds an n by p weight matrix from weights with leading dimension n. Only one bias value is
     * set, which fits the single-unit layers used here.
     */
    static <T extends NeuronLayer> T layer(T layer, int n, int p, double[] weights, double bias) {
        layer.setN(n);
        layer.setP(p);
        layer.setWeight(new Matrix(n, p, n, weights));
        layer.setBias(new double[] { bias });
        return layer;
    }

    /**
     * A single-component mixture with weight 1 and standard deviation 1 around mean.
     */
    static GaussianAssembly gaussian(double mean) {
        GaussianComponent component = new GaussianComponent();
        component.setPriori(1);
        component.setDistribution(new GaussianDistribution(mean, 1));
        GaussianAssembly assembly = new GaussianAssembly();
        assembly.setComponents(new GaussianComponent[] { component });
        return assembly;
    }
}
