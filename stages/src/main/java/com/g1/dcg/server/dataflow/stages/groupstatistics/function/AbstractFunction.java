package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Field;
import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsConstants;
import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;

/**
 * The generic functions work with double value. 
 * 
 * For operations produce BigDecimal value, such as average, maximum and others, 
 * we will not convert the input value to double value, instead, we will use BigDecimal to hold 
 * the result in the same precision as the inputField type.
 * 
 * This class provide methods to check whether to use BigDecimal to make the calculation.
 */
public abstract class AbstractFunction implements Function {
	
	/**
	 * All three are set by the owner before preprocess runs; getInputValue and setOutputValue read
	 * them without null checks.
	 */
	private Field inputField;
	private Field outputField;
	private TypeConverter outputTypeConverter; 
	
	/* Default precision value will be used to store the precision and 
     * it is used to calculate square root 
     */
    //HALF_UP for rounding the value nearest the unit with a tie going up
    private static final int PRECISION = 38;
    /**
     * 38 significant digits, so 1 divided by 3 gives 0.333... with 38 threes.
     */
    protected MathContext mathContext = new MathContext(PRECISION, RoundingMode.HALF_UP);
    private Field computationalCountOutputField;
    
    public Field getComputationalCountOutputField() {
		return computationalCountOutputField;
	}
    
    /*
     * keep a flag to signal whether the function should drop this record or not.
     */
    protected boolean maskOutput = true;
    
    private boolean isComputationalCountRequired = false;
    
    public boolean isComputationalCountRequired() {
		return isComputationalCountRequired;
	}

	/**
	 * Call after setOutputField: the count field is named by the prefix followed by the output
	 * field's name, and typed as long.
	 */
	public void setComputationalCountField(boolean isComputationalCountRequired) {
		this.isComputationalCountRequired = isComputationalCountRequired;
		if(this.isComputationalCountRequired){
			this.computationalCountOutputField = new Field(GroupStatisticsConstants.COMPUTATIONALCOUNT_FIELDNAME_PREFIX + this.outputField.getName(), TypeMap.LONG_TYPE);
		}
	}
    
	public void setInputField(Field inputField) {
		this.inputField = inputField;
	}

	public void setOutputField(Field outputField, TypeConverter outputTypeConverter) {
		this.outputField = outputField;
		this.outputTypeConverter = outputTypeConverter;
	}

	public Field getInputField() {
		return inputField;
	}

	public Field getOutputField() {
		return outputField;
	}

	/**
	 * check if the inputFeild type is Double of BigDecimal type
	 * @return true if the input field type is BigDecimal; otherwise, false
	 */
	protected boolean checkInputFieldIsBigdecimal(){
		return TypeMap.getType(inputField.getType()).equals("bigdecimal");
	}
	
	/**
	 * Read the input Number value. The Number type could be Double only or BigDecimal type only.
	 * @throws GroupStatisticsException 
	 */
	protected Number getInputValue(Map data) throws GroupStatisticsException{
		
		Number returnValue;
		// The field type is a numeric code string; it must parse as an Integer or this throws
		// NumberFormatException.
		Class dataClass = TypeMap.getClass(Integer.valueOf(inputField.getType()));
		Object inputValue = data.get(inputField.getName());
		
		if(int.class.equals(dataClass)
				|| long.class.equals(dataClass)
				|| float.class.equals(dataClass)
				|| double.class.equals(dataClass)
				|| BigDecimal.class.equals(dataClass)){
			
			/*
			 * Numeric values are held as double, except BigDecimal values which are kept as they are
			 */
			if(inputValue instanceof Integer
					|| inputValue instanceof Long
					|| inputValue instanceof Float
					|| inputValue instanceof Double){
				// Widened to Double so subclasses only branch on Double versus BigDecimal; a long
				// above 2^53 loses precision, e.g. 9007199254740993 reads as 9007199254740992.
				returnValue =((Number) inputValue).doubleValue();
			}else if(inputValue instanceof BigDecimal){
				returnValue = (BigDecimal) inputValue;
			}
			else{
				// A value whose runtime class does not match a numeric field type, such as a
				// String, lands here.
				throw new GroupStatisticsException("The input field value could not be converted to the field type. It might be overflow!");
			}
			
		}else{
			// Non-numeric field types are parsed from text, so the value must be a String holding
			// a number.
			returnValue = Double.valueOf((String) inputValue);
		}	
		
		return returnValue;
	}
	
	/**
	 * A conversion failure does not throw; the row is marked with status F and the converter's
	 * message, and processing continues.
	 */
	protected void setOutputValue(Map data, Number value){
		try{
			data.put(outputField.getName(), outputTypeConverter.convert(value));
		}catch(TypeConverterException e){
			data.put("Status", "F");
			data.put("Status.Code", "UnableToDoGroupStatistics");
			data.put("Status.Description", e.getMessage());
		}
		
	}
	
	/**
	 * Uses the main output's converter; on failure the row gets its own status code.
	 */
	protected void setComputationalCountOutputValue(Map data, Number value){
		try{
			data.put(getComputationalCountOutputField().getName(), outputTypeConverter.convert(value));
		}catch(TypeConverterException e){
			data.put("Status", "F");
			data.put("Status.Code", "UnableToGetComputationalCount");
			data.put("Status.Description", e.getMessage());
		}
		
	}
	
	/* By default, we assume all functions can do the preprocess and postprocess in the same function call
     * I introduce this two methods to deal with the filter. For filter, preprcess the incoming data, the next stage may or may not drop it
     * postprocess the data needs to perform on the new filtered data.
     * My assumption is that preprocess data and post process data functions could be complex
     * and some functions can't operate preprocess and postprcess in a single loop.    	
     * 
     **/
	public void preprocessFilter(Map data)throws GroupStatisticsException {
		// Rows with a null input are skipped, and maskOutput stays true until at least one row of
		// the group had a value.
		if(!isInputFieldValueNull(data)){
			preprocess(data);
			maskOutput=false;
		}
	}
	
	public void postprocessFilter(Map data)throws GroupStatisticsException {
		// While maskOutput is still true no row of the group had input, so none of its rows gets
		// output.
		if(!maskOutput){
			postprocess(data);
		}
	}
	
	protected boolean isInputFieldValueNull(Map data){
		boolean isInputFieldValueNull = true;
		Object inputValue = null;
		// A field with no name counts as a null value, so the function ignores every row.
		if(getInputField().getName() != null){
			inputValue = data.get(getInputField().getName());
			isInputFieldValueNull = (inputValue == null);
		}
		
		return isInputFieldValueNull;
	}
}
