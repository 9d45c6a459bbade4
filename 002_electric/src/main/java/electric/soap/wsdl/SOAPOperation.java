package electric.soap.wsdl;

import electric.soap.ISOAPAction;
import electric.soap.ISOAPConstants;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.util.ArrayUtil;
import electric.util.log.Log;
import electric.util.reflect.IOperation;
import electric.wsdl.Message;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.complex.Sequence;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class SOAPOperation implements ISOAPConstants,IOperation,ISchemaConstants {
   
   private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
   
   public SOAPBinding binding;
   public Namespaces namespaces;
   
   public SOAPMessageDecl input;
   public SOAPMessageDecl output;
   
   public Operation operation;  
   public String soapAction;
   public String style;
   public String requestName;  //rpc/document literal requestName
   public String responseName; //rpc/document literal responseName
   public boolean rpc;     //is this an rpc or doclit method, otherwise it is doclit
   public boolean bare;    //is the method signature bare (not wrapped in an envlope)
   public int inArgCount;  //the number of args required to be passed into the method through soap
   public int outArgCount; //the number of args that will be returned by the method through soap
   public int attachmentCount; //the number of binary/mime attachments on this request/response
   
   public Parameter[] parameters;
   public Return returnValue;
   
   public Class[] argClasses;          //a list of all parameters on method signature in expected order
   public Class[] inArgClasses;        //lazily to contain the parameters to be passed into the method, subset of all parameters
   
   public Method method;
   
   public SOAPOperation(){}

   /*
   parse from WSDL
   */
   
   public SOAPOperation( SOAPBinding binding, Element operationElement ) throws WSDLException, SchemaException {
      this.binding = binding;
      namespaces = binding.getNamespaces();
      
      String opName = operationElement.getAttributeValue( "name" );    
      Operation[] operations = binding.getPortType().getOperations();
      for( int i=0; i<operations.length; i++ ){
         // The check that the binding has no SOAPOperation yet for this operation makes overloaded
         // operations with the same name each pick the next unclaimed port type operation, in
         // order.
         if (operations[ i ].getName().equals( opName ) && binding.getSOAPOperation( operations[ i ] ) == null) {
            operation = operations[ i ];
            break;
         }
      }
      if ( operation == null )
         throw new WSDLException( "could not find operation " + opName );
      
      Element soapOperationElement = operationElement.getElement( "operation" ); 
      if( soapOperationElement != null && soapOperationElement.getAttributeValue( "soapAction" ) != null )
         soapAction = '\"' + soapOperationElement.getAttributeValue( "soapAction" ) + '\"'; //dq per wsdl
      else
         soapAction = "\"\""; //empty but with quotes as required by spec
      
      style = soapOperationElement != null ? soapOperationElement.getAttributeValue( "style" ) : null;
      if( style == null )
         style = binding.getStyle();
      
      // A missing style on both the operation and the binding defaults to rpc; any value other
      // than "rpc", in any case, means document style.
      rpc = style == null || style.equalsIgnoreCase( "rpc" );
      
      Element inputElement = operationElement.getElement( "input" );
      if( inputElement != null )
         input = new SOAPMessageDecl( inputElement, operation.getInput(), "input" );
      
      Element outputElement = operationElement.getElement( "output" );
      if( outputElement != null )
         output = new SOAPMessageDecl( outputElement, operation.getOutput(), "output" );
      
      setParameters();
   }
   
   /*
   used to generate skeleton WSDL at runtime from java Method
   */
   public SOAPOperation( SOAPBinding binding, Method[] methods, int index, String wrapperNamespace, String wrapperElementName, Object action ) throws WSDLException, SchemaException {
      this.binding = binding;
      namespaces = binding.getNamespaces();
      method = methods[index];
      style = binding.getStyle();
      rpc = (style == null) || style.equalsIgnoreCase("rpc");

      WSDL wsdl = binding.getWSDL();
      operation = new Operation( wsdl, binding.getNamespace(), method, index, "", "Result", rpc );   //build operation from java
      
      Message inputMessage = operation.getInput();
      Message outputMessage = operation.getOutput();
      
      // An rpc operation with no wrapper namespace gets one built from the declaring class name
      // under tempuri.org.
      if( rpc && wrapperNamespace == null )
         wrapperNamespace = "http://tempuri.org/" + method.getDeclaringClass().getName();
      
      input = new SOAPMessageDecl( inputMessage, wrapperNamespace, wrapperElementName, "http://schemas.xmlsoap.org/soap/encoding/", "input" );
      // A void method gets no output declaration, which makes isAsync return true.
      if( outputMessage != Operation.VOID )
         output = new SOAPMessageDecl( outputMessage, wrapperNamespace, wrapperElementName, "http://schemas.xmlsoap.org/soap/encoding/", "output" ); 
      
      // Any action that is neither null, a String nor an ISOAPAction leaves soapAction null.
      if( action == null )
         soapAction = operation.getName();
      else if( action instanceof String ){
         soapAction = (String)action;
      }
      else if( action instanceof ISOAPAction ){
         soapAction = ((ISOAPAction)action).getSOAPAction( this );
      }
      
      setParameters();
   }
   
   private
      void setParameters() throws SchemaException
   {
      if( rpc ){
         setRpcParameters();
      }
      else {
         setDocumentParameters();
      }
      
      // This must run after parameters and returnValue are set, because it counts over them.
      setParameterFlags();
   }
   
   //establish helper functions whether the operation contains any special
   //parameters eg Holders, MIME stuff etc
   private
      void setParameterFlags() throws SchemaException
   {
      // The counters are only added to, never reset here, so calling this twice would double them;
      // removeParameters resets them.
      for( int i=0; i<parameters.length; i++ ){
         Parameter parameter = parameters[ i ];
         if ( parameter.isInput() )    inArgCount++;
         if ( parameter.isOutput() )   outArgCount++;
            
         if ( parameter.getType() instanceof MIMEType ) attachmentCount++;
      }
      
      if ( returnValue != null && returnValue.getType() instanceof MIMEType )
         attachmentCount++;
   }
   
   private
   void setRpcParameters() throws SchemaException
   {
      requestName = operation.getName();                //dont fully qualify, for soap/rpc
      responseName = requestName + "Response";
      
      if( operation.getArgNames() != null )
         setRpcOrderedParameters();
      else 
         setRpcUnorderedParameters();
   }
   
   /*
   retrieve parameters where arg order can be inferred, by way of the arg-order extension element
   */
   private void setRpcOrderedParameters()
   {
      Part[] outputParts = operation.getOutput().getParts();
      String[] argNames = operation.getArgNames();
      // parameters follows the arg-order list exactly, while requestIndex counts only the inputs.
      // For example, args (a Out, b In, c InOut) give b index 1 and c index 2.
      parameters = new Parameter[ argNames.length ];
      
      int requestIndex = 1;
      
      //establish the return value.  we dont need to do this if the output parameter
      //is the return value
      if( outputParts.length > 0 && !operation.hasParameterWithName( outputParts[0].getName() ) ){
         SchemaElement outputElement = new SchemaElement( outputParts[0].getName(), outputParts[0].getType() );
         returnValue = new Return( outputElement );
      }

      for( int i=0; i<argNames.length; i++ ){
         Part part = operation.getPart( argNames[ i ] );
         Part inputPart = operation.getInput().getPart( part.getName() );
         Part outputPart = operation.getOutput().getPart( part.getName() );
         
         SchemaElement element = new SchemaElement( part.getName(), part.getType() );
         if ( inputPart == null )
            parameters[ i ] = new Out( element );
         else if ( outputPart == null )
            parameters[ i ] = new In( element, requestIndex++ );
         else 
            parameters[ i ] = new InOut( element, requestIndex++ );
      }
   }
   
   private void setRpcUnorderedParameters() throws SchemaException
   {
      //make a best attempt to infer arg positions
      parameters = new Parameter[0];
      
      //the output part of the input message is taken as In or InOut types
      Part[] parts = operation.getInput().getParts();
      for( int i=0; i<parts.length; i++ ){
         SchemaElement element = new SchemaElement( parts[i].getName(), parts[i].getType() );
         addParameter( new In( element, i+1 ) );
      }
      
      //the input part of the output message is taken as Out or InOut types.  if there is
      //no match this parameter is assumed to be the return value
      parts = operation.getOutput().getParts();
      for( int i=0; i<parts.length; i++ ){
         boolean found = false;
         for( int j=0; j<parameters.length; j++ ){
            if ( parameters[ j ].getName().equals( parts[ i ].getName() ) ){
               // Every entry added so far is an In, so this cast holds; an output part whose name
               // matches becomes InOut at the same request position.
               In in = (In)parameters[ j ];
               SchemaElement element = new SchemaElement( in.getName(), in.getType() );
               parameters[ j ] = new InOut( element, in.requestIndex );
               found = true;
               break;
            }
         }
         
         //no match found, assume to be return value
         if ( !found ){
            SchemaElement element = new SchemaElement( parts[i].getName(), parts[i].getType() );
            // The first unmatched output part becomes the return value, and any later ones become
            // Out parameters added after it.
            if ( returnValue == null )
               returnValue = new Return( element );
            else 
               addParameter( new Out( element ) );
         }
      }
   }
   
   /*
   A consistent interpretation that makes WSDL make sense: when 
   you use (or publish) document/literal, you're basically running an 
   XML RPC, sending a single composite parameter, and getting back a 
   single result:

   <wsdl:operation name="foo">
         <wsdl:input message="x:fooInput"/>
         <wsdl:output message="x:fooOutput"/>
   </wsdl:operation>
   ...
   <wsdl:message name="fooInput">
      <wsdl:part name="pingMe" type="z:Foo"/>
   </wsdl:message>
   <wsdl:message name="fooOutput">
      <wsdl:part name="pingBack" type="z:FooResponse"/>
   </wsdl:message>

   If you have a composite parameter list, you wrap them in a composite 
   type to yield a single parameter.  If you have more than one output, 
   you wrap those in a type and designate it as the output.

   <wsdl:operation name="foo">
         <wsdl:input message="x:fooInput"/>
         <wsdl:output message="x:fooOutput"/>
   </wsdl:operation>
   ...
   <wsdl:message name="fooInput">
      <wsdl:part name="arg1" type="xsd:string"/>
      <wsdl:part name="arg2" type="x:type2"/>
   </wsdl:message>
   <wsdl:message name="fooOutput">
      <wsdl:part name="result" type="x:fooResultType"/>
   </wsdl:message>

   So your fooResultType gets the results of both arg2 and arg2 

   */
   
   private void setDocumentParameters() throws SchemaException
   {
      Part[] inputParts = operation.getInput().getParts();
      Part[] outputParts = operation.getOutput().getParts();
      
      //todo - if element is anytype then does this still need to be bare?
      if ( inputParts.length == 0 ){
         parameters = new Parameter[ 0 ];
         bare = true;
      }
      else if ( inputParts.length == 1 ){
         //an input message defined as
         //   <xsd:element name="Foo" type="interface:Foo"/>
         //   <wsdl:message name="barRequest">
         //      <wsdl:part name="foo" element="interface:Foo"/> 
         //   </wsdl:message>
         SchemaElement element = inputParts[0].getSchemaElement();
         Type type = element.getType();
         //todo - support derived param
         if ( type instanceof ComplexType && ((ComplexType)type).getName() == null ){
            //are we wrapping an a composite in wsdl part?
            requestName = element.getName();                             //if so set the request name to be the wrapping element
            ComplexType complexType = (ComplexType)type;   
            if ( complexType.getChildType() != null ){
               // The cast assumes the child type is a Sequence; any other content model would
               // throw ClassCastException.
               SchemaElement[] elements = ((Sequence)complexType.getChildType()).getElements();
               parameters = new Parameter[ elements.length ];
               for ( int i=0; i<parameters.length; i++ )
                  parameters[ i ] = new In( elements[ i ], i+1 );
            }
            else
               parameters = new Parameter[ 0 ];
        }
         else {
            bare = true;
            // A named or simple part type is passed as one bare In parameter.
            parameters = new Parameter[] { new In( element, 1, true ) };
            parameters[ 0 ].setBare( true );
         }
      }
      else {
         // With several input parts, each one becomes a bare In, numbered in part order.
         parameters = new Parameter[ 0 ];
         bare = true;
         for( int i=0; i<inputParts.length; i++ ){
            SchemaElement element = new SchemaElement( inputParts[i].getName(), inputParts[i].getType() );
            addParameter( new In( element, i+1, true ) );
         }            
      }
      
      //todo - if more than one parameter is returned then we dont have to wrap the return parameter
      //eg a document operation with an output defined of 
      //<xsd:element name="FooResponse" type="interface:Foo"/>
      //<wsdl:message name="barResponse">
      //<wsdl:part name="foo" element="interface:Foo"/> 
      //</wsdl:message>
      
      // No output parts (a one-way operation) leave the input as it is, wrapped or bare.
      if ( outputParts.length == 1 ){
         //an output message defined as
         //   <xsd:element name="FooResponse" type="interface:Foo"/>
         //   <wsdl:message name="barResponse">
         //      <wsdl:part name="foo" element="interface:FooResponse"/> 
         //   </wsdl:message>
         SchemaElement element = outputParts[0].getSchemaElement();
         Type type = element.getType();
         if ( type instanceof ComplexType && ((ComplexType)type).getName() == null ){
            //are we wrapping an element in wsdl part?
            ComplexType complexType = (ComplexType)type;
            responseName = element.getName();                             //if so set the response name to be the wrapping element
            if ( complexType.getChildType() != null ){
               SchemaElement[] elements = ((Sequence)complexType.getChildType()).getElements();
               // Only the first child of the wrapper becomes the return value; any further
               // children are ignored.
               if ( elements.length > 0 ) {
                  //these complexTypes are normally seqencing elements, so we are only interested in the first element
                  returnValue = new Return( elements[0] );
               }
            }
         }
         else {
            bare = true;
            //todo - if element type is any type then we still have to make bare
            returnValue = new Return( element, true );
         }
      }
      else if ( outputParts.length > 1 ){
         // With several output parts, each one is added as a bare Out holder and there is no
         // return value.
         bare = true;
         for( int i=0; i<outputParts.length; i++ ){
            String name = outputParts[i].getName();
            Type type = outputParts[i].getType();
            SchemaElement element = new SchemaElement( name, type ); 
            addParameter( new Out( element, true ) );
         }
      }
   }
   
   public String toString(){
      return new StringBuffer()
         .append("SOAPOperation( ")
         .append(operation)
         .append(" )")
         .toString();
   }
   
   public
      String getMethodName()
   {
      return operation.getName();
   }
   
   public
      boolean isAsync()
   {
      // An operation with no output is treated as one-way.
      return output == null;
   }
   
   public 
      String getSOAPAction()
   {
      return soapAction;
   }
   
   public
      boolean hasAttachments()
   {
      return attachmentCount > 0;
   }
   
   public
      String getVersion()
   {
      return namespaces.getVersion();
   }
   
   public int getInArgCount(){
      return inArgCount;
   }
   
   public int getOutArgCount(){
      return outArgCount;
   }
   
   /**
    * This clears the cached class arrays too, so that getArgClasses and getInArgClasses will
    * rebuild them from the new parameters.
    */
   public void removeParameters(){
      inArgCount = 0;
      outArgCount = 0;
      parameters = new Parameter[ 0 ];
      argClasses = null;
      inArgClasses = null;
   }
   
   private void addParameter( Parameter parameter ){
      parameters = (Parameter[])ArrayUtil.addElement( parameters, parameter );
   }
   
   public int getParameterCount(){
      return parameters.length;
   }
   
   /**
    * Cached once built; for holder parameters the class reported is the holder class.
    */
   public 
      synchronized
      Class[] getArgClasses() throws ClassNotFoundException
   {
      if ( argClasses != null )
         return argClasses;
      
      argClasses = new Class[ parameters.length ];
      for( int i=0; i<parameters.length; i++ ){
         argClasses[ i ] = parameters[ i ].getJavaClass();
      }
      
      return argClasses;
   }
   
   /**
    * Only inputs are included, in parameter order, and each uses its schema type's class even for
    * InOut, never the holder class.
    */
   public 
      synchronized
      Class[] getInArgClasses()
         throws ClassNotFoundException
   {
      if ( inArgClasses != null )
         return inArgClasses;
      
      inArgClasses = new Class[ 0 ];
      for( int i=0; i<parameters.length; i++ ){
         Parameter parameter = parameters[ i ];
         if ( parameter.isInput() ){
            try {
               Type type = parameter.getType();
               Class c = type.getJavaClassWithCheck();
               inArgClasses = (Class[])ArrayUtil.addElement( inArgClasses, c );
            }
            catch ( SchemaException e ){
               if ( Log.isLogging( EXCEPTION_EVENT ) )
                  Log.log( EXCEPTION_EVENT, e );               
               throw new ClassNotFoundException( e.toString() );
            }            
         }
      }
      
      return inArgClasses;
   }
   
   void writeWSDL( Element bindingElement ){
      Element operationElement = bindingElement.addElement( "operation" );
      operationElement.setAttribute( "name", operation.getName() );
      
      Element soapOperationElement = operationElement.addElement( "soap", "operation" );
      soapOperationElement.setAttribute( "soapAction", soapAction );

      if( style != null )
         soapOperationElement.setAttribute( "style", style );
                           
      //write input
      if( input != null )
         input.writeWSDL( operationElement );
      
      //write output
      if( output != null )
         output.writeWSDL( operationElement );
   }
}
