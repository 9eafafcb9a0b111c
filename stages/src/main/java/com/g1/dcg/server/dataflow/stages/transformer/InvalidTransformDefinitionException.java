package com.g1.dcg.server.dataflow.stages.transformer;

/**
 * A custom exception indicating that the specified Transform Definition 
 * is invalid.  Concrete implementations simply massage the error message.
 *
 */
public class InvalidTransformDefinitionException extends Exception {

    private static final String ERROR_TD = "Error in Transform Definition Script";
    private static final String ERROR_EXECUTION = "Error when executing transformation";
    private static final String SEPARATOR = " : "; 

    /**
     * Creates a new instance of InvalidTransformDefinitionException
     *
     * @param String detail message regarding the exception instance.
  */
    public InvalidTransformDefinitionException(String message) {
        super(message);    
    }

    /**
     * Creates a new instance of InvalidTransformDefinitionException
     * initialized with the detail message and the cause.
     *
     * @param String detail message regarding the exception instance.
     * @param Throwable the cause of the exception.
  */
    public InvalidTransformDefinitionException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);    
    }

    /**
     * Builds a message that classifies the error as either a script
     * definition problem or an execution problem.
     */
    public static String createMessage( Throwable t, String compileInformation) {
        String packageName  =t.getClass().getPackage().getName();
        StringBuffer message = new StringBuffer();
        
        // Exceptions whose class lives in groovy.lang or under org.codehaus.groovy are reported as
        // script definition errors. Everything else, including exceptions thrown by code the
        // script calls, counts as an execution error.
        if ((packageName.equals("groovy.lang")) ||
            (packageName.startsWith("org.codehaus.groovy"))){
            message.append(ERROR_TD);
            
        }
        else {
            message.append(ERROR_EXECUTION);
        }
        
        // The result has the shape "<category> : <exception class> : <message> :
        // <compileInformation>". A null message or null information is appended as the text
        // "null".
        message.append(InvalidTransformDefinitionException.SEPARATOR)
               .append(t.getClass().getName()).append(InvalidTransformDefinitionException.SEPARATOR)
               .append(t.getMessage()).append(InvalidTransformDefinitionException.SEPARATOR)
               .append(compileInformation);
          
        return message.toString();
    }

}

//EOF
