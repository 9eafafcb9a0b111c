/*
 * Dataflow stage that adds generated keys to each record it passes through. Before reading input
 * it walks every configuration from the settings; for DbSeqNum specs naming a connection and
 * entity it queries the mapped column's current maximum and replaces the spec's start with the
 * next value. It then builds one key generator per configuration through the injected factory,
 * which must be set before execute runs. Each record read from input port 0 goes through all
 * generators in configuration order and is then written to output port 0.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import com.g1.cdq.keygenerator.KeyGenerator;
import com.g1.cdq.keygenerator.KeyGeneratorConfig;
import com.g1.cdq.keygenerator.KeyGeneratorFactory;
import com.g1.cdq.util.StringUtil;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataSourceFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import io.zatarox.squiggle.FunctionCall;
import io.zatarox.squiggle.Matchable;
import io.zatarox.squiggle.SelectQuery;
import io.zatarox.squiggle.Table;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

@DataflowStage(name = "UniqueIDGenerator", isService = false, remotable = false, settingsClass = UniqueIDGeneratorSettings.class)
public class UniqueIDGeneratorStage implements Stage {

    /**
     * Column types recognised in a spec's DbFieldType, matched case-insensitively; any other value
     * is read as an int.
     */
    private static final String LONG = "long";
    private static final String BIGDECIMAL = "bigdecimal";
    private static final String FLOAT = "float";
    private static final String DOUBLE = "double";
    private KeyGeneratorFactory keyGeneratorFactory;
    
    public void setKeyGeneratorFactory(KeyGeneratorFactory keyGeneratorFactory) {
        this.keyGeneratorFactory = keyGeneratorFactory;
    }

    public void execute(StageContext ctx) throws StageException {
    	
    	InputPort inputPort = ctx.getInputPort(0);
        OutputPort outputPort = ctx.getOutputPort(0);
        UniqueIDGeneratorSettings settings = (UniqueIDGeneratorSettings) ctx.getSettings();
        List<KeyGenerator> keyGenerators = new ArrayList<KeyGenerator>();
        
        for(KeyGeneratorConfig config:settings.getKeyGeneratorConfig()){
        	
        	 // Start values are adjusted before the generator is created, so the generator is
        	 // built from the updated spec.
        	 for (Iterator iteratorRule = config.getElementSpecs().iterator(); iteratorRule
                     .hasNext();) {
                 // The cast holds for specs built by UniqueIDGeneratorSettings, which only adds
                 // this subtype.
                 UniqueIdDBKeyElementSpec elementSpec = (UniqueIdDBKeyElementSpec) iteratorRule
                         .next();
                 // database sequences continue after the current maximum of the mapped column
                 if (elementSpec.getElementType().equals("DbSeqNum") && elementSpec.get_dbConnectionName() != null
                         && elementSpec.get_dbEntity() != null){
                     DataSourceFactory dsFactory = (DataSourceFactory) ctx.getInterface(DataSourceFactory.class);
                        // Any lookup failure, including the range checks below, aborts the stage
                        // as a StageException before any record is read.
                        try{
                        	elementSpec.setStart(getValueFromQueryStatement(elementSpec,dsFactory));
                        }catch (Exception e) {
                            throw new StageException(e);
                        }
                 }
        	 }
           keyGenerators.add(keyGeneratorFactory.createKeyGenerator(config));
        }
        
        DataMap dataMap = null;
        // Records are processed one at a time until the input port returns null.
        while ((dataMap = inputPort.read()) != null) {
            for (Iterator iterator = keyGenerators.iterator(); iterator.hasNext();) {
                KeyGenerator keyGenerator = (KeyGenerator) iterator.next();
                keyGenerator.generateKey(dataMap);
            }
            
            outputPort.write(dataMap);
        }
    }
   
    /**
     * Opens a connection from the spec's named data source, runs a max query on the mapped column
     * and returns one past the current maximum as text, or "-1" if the query yields no row. The
     * statement and connection are closed in finally blocks; a failure while closing after an
     * earlier error is attached to that error as suppressed rather than replacing it.
     */
    private String getValueFromQueryStatement(
    		UniqueIdDBKeyElementSpec elementSpec,DataSourceFactory dsFactory)
			throws Exception{
    	DataSource dataSource = dsFactory.createDataSource(
                    elementSpec.get_dbConnectionName(), null);

            String value = Long.toString(-1);
            Connection connection = dataSource.getConnection();
            Throwable connectionException = null;
    		try{
	            DatabaseMetaData meta = connection.getMetaData();
	            String query  = buildQueryStatement(elementSpec
	                    .get_dbEntity(), elementSpec.get_dbFieldName(), meta);
	            PreparedStatement preparedStatement = connection.prepareStatement(query);
	            Throwable statementException = null;
	            try{
		            ResultSet resultSet = preparedStatement.executeQuery();
		             // A max query normally returns a single row, so only the first row is read.
		             if (resultSet.next() ) {
		            	  if ((elementSpec.get_dbFieldType())
		                          .equalsIgnoreCase(LONG)) {
		            	      long longValue = -1L;
		                      // getLong returns 0 for a SQL NULL, so an empty column gives a start
		                      // of "1"; a maximum of 41 gives "42". The Long.MAX_VALUE check stops
		                      // the increment from wrapping to a negative value.
		                      longValue = resultSet.getLong(1);
		                      if (longValue == Long.MAX_VALUE) {
		                          throw new StageException(
		                                  "Value exceeds the range of Long");
		                      }
		                      value = Long.valueOf(longValue + 1).toString();
	            	  } 
		                      else if (elementSpec.get_dbFieldType()
	                              .equalsIgnoreCase(BIGDECIMAL)) {
		                      BigDecimal decimalValue = null;
		                      decimalValue= resultSet.getBigDecimal(1);
		                      // An empty column's NULL maximum is treated as zero; toPlainString
		                      // keeps the result out of exponent notation, so 41.5 becomes "42.5".
		                      if(decimalValue==null)
		                    	  decimalValue = BigDecimal.ZERO;
		                      value = decimalValue.add(BigDecimal.ONE).toPlainString();
		            	  } else if (elementSpec.get_dbFieldType()
	                              .equalsIgnoreCase(DOUBLE)) {
	                    	   Double  doubleValue = -1D;
	                    	   doubleValue = resultSet.getDouble(1);
	                    	
	                          if (doubleValue == Double.MAX_VALUE) {
	                              throw new StageException(
	                                      "Value exceeds the range of Double");
	                          }
	                          // The fraction is dropped before incrementing, so a maximum of 41.7
	                          // yields "42".
	                          value = Long.valueOf(doubleValue.longValue() + 1).toString();
		            	   } else if (elementSpec.get_dbFieldType()
	                                   .equalsIgnoreCase(FLOAT)) {
		            		Float floatValue = -1F;
	                         floatValue = resultSet.getFloat(1);
	                       if (floatValue == Float.MAX_VALUE) {
	                               throw new StageException(
	                                      "Value exceeds the range of Float");
	                           }
	                        // Same truncation as the double case, applied to the float value.
	                        value = Long.valueOf(floatValue.longValue()+ 1).toString();
				           }
	            	  else {
	            		  int intValue = -1;
	            		  intValue = resultSet.getInt(1);
		                      if (intValue == Integer.MAX_VALUE) {
		                          throw new StageException(
		                                  "Value exceeds the range of Integer");
		                      }
		                      // Adding 1 after the Integer.MAX_VALUE check keeps the int sum from
		                      // overflowing.
		                      value = Long.valueOf(intValue + 1).toString();
		            	  }
		             }
	           }catch (Throwable t) {
	                statementException = t;
	                throw t;
	            } finally {
	                // Closing the statement also closes its result set under JDBC rules.
	                if (preparedStatement != null) {
	                    if (statementException != null) {
	                        try {
	                        	preparedStatement.close();
	                        } catch (Throwable tx) {
	                            statementException.addSuppressed(tx);
	                        }
	                    } else {
	                    	preparedStatement.close();
	                    }
	                }
	            }
    }catch (Throwable t) {
        connectionException = t;
        throw t;
    } finally {
        if (connection != null) {
            if (connectionException != null) {
                try {
                    connection.close();
                } catch (Throwable tx) {
                    connectionException.addSuppressed(tx);
                }
            } else {
                connection.close();
            }
        }
    }
    return value;
    
    }
    
    /**
     * Builds a select of max over the field for the given entity URL. The identifier quote string
     * comes from the driver's metadata and wraps the column name. The URL parser renders the table
     * as a quoted entity, schema-qualified only where the driver supports it. A blank field name
     * throws, but only after the URL has been parsed, so a bad URL fails first.
     */
    public static String buildQueryStatement(String entityURL, String fieldName,
            DatabaseMetaData meta) throws Exception {
        String idQuoteStr = meta.getIdentifierQuoteString();

        UniqueIdJdbcDataSourceUrlParser urlParser = new UniqueIdJdbcDataSourceUrlParser(entityURL,
                meta.supportsSchemasInDataManipulation(),
                meta.supportsSchemasInProcedureCalls());

        String sql = urlParser.toString();

        Table table = new Table(sql);
        SelectQuery selectQuery = new SelectQuery();
        
        if(StringUtil.isBlank(fieldName)) {
            throw new Exception("There are no jdbc fields mapped");    
        }
        
        selectQuery.addToSelection(new FunctionCall("max", 
                             new Matchable[] { new FormatColumn(table, fieldName, idQuoteStr) }));
        
        return selectQuery.toString();

    }

}
