/*
 * Builds the chain of collections that computes a list of operations for one group. An
 * UnsortedDataCollection stores the rows innermost. Each operation's function either wraps the
 * chain in a FunctionDecorator or joins a SortDecorator shared by all sorted functions on the same
 * input field, so later operations sit further out. setTypeManager and setFunctionFactories must
 * be called before createDataCollection, which uses both for every operation.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Field;
import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.Function;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.FunctionAttributes;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.FunctionFactory;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.SortedFunction;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.TypeMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.TrimType;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;
import com.g1.dcg.stage.type.TypeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A factory to create a {@code DataCollection} chain to match a list of {@code Function} operations.
 */
public class DataCollectionFactory {
    private TypeManager typeManager;
    private Map<String,FunctionFactory> functionFactories;

    /**
     * Operations named latest or oldest always get a converter to double, whatever their output
     * field type says.
     */
    enum PassThroughOperations {
        LATEST("latest"),
        OLDEST("oldest");

        public final String value;

        PassThroughOperations(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive match on the value; null matches nothing.
         */
        public static boolean contains(String value) {
            for(PassThroughOperations d : PassThroughOperations.values()) {
                if(d.getValue().equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setTypeManager(TypeManager typeManager) {
        this.typeManager = typeManager;
    }

    public void setFunctionFactories(Map<String,FunctionFactory> factories) {
        this.functionFactories = factories;
    }

    /**
	 * @param sortFactory
	 * @param typeConverterFactory
	 * @param operations
	 * @param singleOutput Whether the data collection's final output should be a single rows that contains the associated function's
	 * result.
	 * @param dataMapFactory
	 * @return the outermost collection of the created chain
	 * @throws TypeConverterException 
	 */
	public DataCollection createDataCollection(RowSorterFactory sortFactory, TypeConverterFactory typeConverterFactory, List<Operation> operations
			, boolean singleOutput, DataMapFactory dataMapFactory) throws TypeConverterException {

		DataCollection dataCollection = new UnsortedDataCollection(dataMapFactory);
		
		Map<Field, SortDecorator> sortedCollections = new HashMap<Field, SortDecorator>();
		
		for (Operation op: operations) {
			// Looked up by operation name, so each name used must have a registered factory.
			FunctionFactory factory = functionFactories.get(op.getName());
            // Input is converted from bigdecimal only when the input type maps to bigdecimal; any
            // other type, or no type, converts from double.
            Class<?> fromType = (op.getInputField().getType() != null && TypeMap.getType(op.getInputField().getType()).equals("bigdecimal"))
                                                 ? typeManager.getTypeClass("bigdecimal") : typeManager.getTypeClass("double");
            // Get output type from Field in Operation.
            Field outputField = op.getOutputField();
            Class<?> toType;
            if (PassThroughOperations.contains(op.getName()) ) {
                toType = typeManager.getTypeClass("double");
            } else {
                toType = typeManager.getTypeClass(TypeMap.getType(outputField.getType()));
            }

			TypeConverter outputTypeConverter = typeConverterFactory.create(fromType, toType);
			Function function = factory.getFunction(op, outputTypeConverter);
			FunctionAttributes fa = function.getClass().getAnnotation(FunctionAttributes.class);
			// by default, functions are marked as returning unique results
			boolean singleOutputAllowed = (fa == null) || fa.uniqueResultPerRow();
			
			// A function whose annotation sets uniqueResultPerRow to false cannot be used when one
			// output row is requested.
			if (!singleOutputAllowed && singleOutput) {
				throw new IllegalStateException("Cannot have single output for function " + function.getClass());
			}
			
			// Two sorted operations on field price share one SortDecorator, so those rows are
			// sorted once; a third on qty adds a second SortDecorator outside the first.
			if (function instanceof SortedFunction) {
				SortDecorator sortDecorator = sortedCollections.get(op.getInputField());
				if (sortDecorator == null) {
					sortDecorator = createSortDecorator(dataCollection, sortFactory, op.getInputField());
					sortedCollections.put(op.getInputField(), sortDecorator);
					dataCollection = sortDecorator;
				}
				sortDecorator.addFunction((SortedFunction) function);

			} else {
				// Each unsorted function adds its own layer, wrapping everything built so far.
				dataCollection = new FunctionDecorator(function, dataCollection);
			}			
		}
		// Set on the outermost layer; the decorators forward it down to the
		// UnsortedDataCollection, which acts on it.
		dataCollection.setOutputSingleRow(singleOutput);
		return dataCollection;
	}
	
	private SortDecorator createSortDecorator(DataCollection delegate, RowSorterFactory sortFactory, Field inputField) {
		// Get sort type from Field in Operation.
		int sortType = getSortType(inputField);

		List<SortColumn> sortColumns = new ArrayList<SortColumn>();
		// One sort column on the input field, with no trimming.
		sortColumns.add(new SortColumn(inputField.getName(), 1, sortType, TrimType.NONE));
		return new SortDecorator(delegate, sortFactory, sortColumns);
	}
	
	/**
	 * Maps the field's declared type to a sort type code; a type not listed here, or null, yields
	 * 0.
	 */
	private int getSortType(Field inputField) {
		int sortType = 0;
        if (TypeMap.INTEGER_TYPE.equals(inputField.getType())) {
            sortType = 1;
        } else if (TypeMap.LONG_TYPE.equals(inputField.getType())) {
            sortType = 2;
        } else if (TypeMap.FLOAT_TYPE.equals(inputField.getType())) {
            sortType = 3;
        } else if (TypeMap.DOUBLE_TYPE.equals(inputField.getType())) {
            sortType = 4;
        } else if (TypeMap.BIGDECIMAL_TYPE.equals(inputField.getType())) {
			sortType = 9;
		}
		return sortType;
	}
	
}
