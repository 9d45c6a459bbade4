/*
 * Links one HTTP GET or POST binding operation to its abstract port-type Operation and writes it
 * back out as WSDL. One constructor reads a parsed WSDL operation element and the other builds the
 * Operation from a Java method. writeWSDL then emits the name, location, input encoding and XML
 * output.
 */
package electric.getpost.wsdl;

import electric.wsdl.Operation;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

public final class HTTPOperation
  {
  private HTTPBinding binding;
  private String name;
  private String location;
  private Operation operation;


  public HTTPOperation( HTTPBinding binding, Element element )
    throws WSDLException
    {
    this.binding = binding;

    this.name = element.getAttributeValue( "name" );
    if (this.name == null) throw new WSDLException( "HTTP <operation> is missing name attribute" );

    // Finds the matching port-type operation by name, and the field stays null when none is free.
    operation = getOperation( name );

    //operation
    Element operationElement = element.getElement( "operation" );
    // The location is read from the nested http operation element.
    location = operationElement.getAttributeValue( "location" );

    //input
    element.getElement( "input" );

    //output
    element.getElement( "output" );
    }


  public HTTPOperation( HTTPBinding binding, Method method, int identifier, String suffix )
    throws WSDLException, SchemaException
    {
    this.binding = binding;
    // The message part is named "Body" so that it matches the mimeXml part written for the output
    // in writeWSDL.
    operation = new Operation( binding.getWSDL(), binding.getNamespace(), method, identifier, suffix, "Body", true );

    this.name = operation.getName();
    // The location is derived from the operation name, so an operation named "add" gets "/add".
    location = "/"+operation.getName();
    }


  public Operation getOperation()
    {
    return operation;
    }


  private Operation getOperation( String name )
    {
    Operation[] operations = binding.getPortType().getOperations();
    for (int i=0; i<operations.length; i++)
      {
      // Operations the binding already maps are skipped, so several binding entries sharing one
      // name each claim a different port-type operation in order.
      if (operations[i].getName().equals(name) && (binding.getHTTPOperation( operations[i] ) == null))
        return operations[i];
      }
    return null;
    }


  public void writeWSDL( Element parent )
    {
    Element operation = parent.addElement( "operation" );
    operation.setAttribute( "name", name );

    Element httpOperation = operation.addElement( "http", "operation" );
    httpOperation.setAttribute( "location", location );

    //input
    Element input = operation.addElement( "input" );
    input.setAttribute( "name", this.operation.getInput().getName() );
    // GET inputs are URL-encoded, while POST inputs use form-urlencoded MIME content.
    if (binding.isGet())
      input.addElement( "http", "urlEncoded" );
    else
      {
      Element content = input.addElement( "mime", "content" );
      content.setAttribute( "type", "application/x-www-form-urlencoded" );
      }

    //output
    Element output = operation.addElement( "output" );
    output.setAttribute( "name", this.operation.getOutput().getName() );
    Element mimeXML = output.addElement( "mime", "mimeXml" );
    mimeXML.setAttribute( "part", "Body" );
    }
  }
