package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.factories.CustomFactory;
import electric.xml.io.complex.factories.DefaultFactory;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Represents an schema <complexType> element. The conversion of a complexType is based on the <code>
 * ComplexContent</code>, <code>SimpleContent</code>, <code>All</code> or <code>Sequence</code> used as
 * the ChildType. If none of these are specified, then a default <code>Sequence</code> (or a
 * <code>ComplexContent</code> when the java class has a super class) is derived from the java class.
 */
public class ComplexType extends Type {
    private Type childType;
    private SchemaAttribute[] attributes;
    private boolean resolvedChildType;
    private boolean isAbstract;
    private IFactory factory;

    /**
     * Creates a new complexType with a default factory.
     */
    public ComplexType() {
        // Every constructor starts attributes empty so the loops never meet null.
        attributes = new SchemaAttribute[0];
        factory = new DefaultFactory(this);
    }

    /**
     * Creates a new complexType based on the xml schema definition provided.
     */
    public ComplexType(Schema schema, String typeName, Element parseData)
            throws SchemaException {
        attributes = new SchemaAttribute[0];

        setSchema(schema);
        if (typeName != null) {
            setJavaName(Mappings.getJavaName(getNamespace(), typeName));
        }

        readSchema(parseData);
        // readSchema sets the name from the name attribute, which may be absent for an anonymous
        // type; the caller's name wins.
        setName(typeName); // overwrite name set in readSchema
    }

    /**
     * Creates a new complexType based on the java class provided.
     */
    public ComplexType(Schema schema, String typeName, Class javaClass) {
        attributes = new SchemaAttribute[0];

        setSchema(schema);
        setName(typeName);
        setJavaClass(javaClass);

        // An abstract Java class yields abstract="true" in the schema and an abstract class in
        // writeJava.
        isAbstract = Modifier.isAbstract(javaClass.getModifiers());

        factory = new DefaultFactory(this);
    }

    /**
     * Creates a new complexType
     */
    public ComplexType(Schema schema) {
        attributes = new SchemaAttribute[0];

        setSchema(schema);
        factory = new DefaultFactory(this);
    }

    public String toString() {
        return "ComplexType( " + getNamespace() + ":" + name + " )";
    }

    public Type getRuntimeType(Object object, Namespaces namespaces)
            throws SchemaException {
        Class javaClass = object.getClass();

        // Looks up the type for the object's actual class, so a subclass instance is handled by
        // its own type.
        return getType(javaClass);
    }

    /**
     * Returns the child type of this complexType.
     */
    public synchronized Type getChildType() throws SchemaException {
        if (resolvedChildType) {
            return childType;
        }

        // Set before building the child so a re-entrant call returns the field instead of
        // recursing.
        resolvedChildType = true;

        Class javaClass = getJavaClass();
        Class superClass = javaClass.getSuperclass();
        // A class with no superclass other than Object maps to a plain Sequence; any other
        // superclass becomes a ComplexContent extension of that class's type.
        if ((superClass == null) || Object.class.equals(superClass)) {
            Sequence sequence = new Sequence(this);
            childType = sequence;
            sequence.setElements(javaClass);
        } else {
            // return the ComplexContent that represents this inheritance
            ComplexContent complexContent = new ComplexContent(this);
            childType = complexContent;
            complexContent.setBaseType(superClass);
        }

        return childType;
    }

    /**
     * Sets the child type for this complexType.
     */
    public void setChildType(Type type) {
        childType = type;
        resolvedChildType = true;
    }

    /**
     * sets the schema used to resolve type references
     */
    public void setSchema(Schema schema) {
        super.setSchema(schema);
        try {
            // Only an already resolved child is updated; calling getChildType otherwise would
            // derive it from the Java class too early.
            if (resolvedChildType && (childType != null)) {
                Type type = getChildType();
                type.setSchema(schema);
            }
        } catch (SchemaException exception) {
        }

        for (int i = 0; i < attributes.length; i++) {
            attributes[i].setSchema(schema);
        }
    }

    /**
     * Adds an attribute to this complexType
     */
    public void addAttribute(SchemaAttribute attribute) {
        attributes = (SchemaAttribute[]) ArrayUtil.addElement(attributes,
                attribute);
    }

    public SchemaAttribute[] getAttributes() {
        return attributes;
    }

    public void writeJava(PrintWriter out) throws SchemaException {
        String javaName = getJavaName();
        String javaPackage = Strings.getJavaPackage(javaName);
        if (javaPackage != null) {
            out.println("package " + javaPackage + ";\n");
            javaName = Strings.getLocalJavaName(javaName);
        }

        out.print("public " + (isAbstract ? "abstract " : "") + "class "
                + javaName);

        // if inheriting from a type then declare superclass
        if (getChildType() instanceof ComplexContent) {
            ComplexContent complexContent = (ComplexContent) getChildType();
            String base = complexContent.getBaseType().getJavaName();
            String basePackage = Strings.getJavaPackage(base);

            // if super class exists in same package, then don't declare
            // package
            if ((basePackage != null) && basePackage.equals(javaPackage)) {
                base = Strings.getLocalJavaName(base);
            }
            out.print(" extends " + base);
        }

        out.println(" implements java.io.Serializable");
        out.println("  {");
        if (getChildType() != null) {
            getChildType().writeJava(out);
        }

        for (int i = 0; i < attributes.length; i++) {
            attributes[i].writeJava(out);
        }

        out.println("  }");
    }

    /**
     * Adds dependencies for this type.
     */
    public void addDependencies(Vector list) throws SchemaException {
        if (getChildType() != null) {
            getChildType().addDependencies(list);
        }

        for (int i = 0; i < attributes.length; i++) {
            attributes[i].addDependencies(list);
        }
    }

    public void readSchema(Element parseData) throws SchemaException {
        setName(parseData.getAttributeValue("name"));

        // determine if is abstract
        String abstractValue = parseData.getAttributeValue("abstract");
        // Any value other than the exact string "true" leaves the type non-abstract.
        isAbstract = "true".equals(abstractValue);

        // retrieve as the java name, the <complexType> name overrides the
        // calculated java name
        String class_ = parseData.getAttributeValue(SchemaProperties
                .getTmeMap(), "class");
        if (class_ != null) {
            setJavaName(class_);
        }

        // if factory is specified in schema declaration then setup
        // CustomFactory
        String factoryStr = parseData.getAttributeValue(SchemaProperties
                .getTmeMap(), "factory");
        // A factory attribute in the mapping namespace selects CustomFactory; otherwise a
        // DefaultFactory is created.
        if (factoryStr != null) {
            factory = new CustomFactory(this, parseData);
        } else {
            factory = new DefaultFactory(this);
        }

        Elements elements = parseData.getElements();
        while (elements.hasMoreElements()) {
            Element child = elements.next();

            if (child.getName().equals("sequence")) {
                // Only the last content-model child is kept if several are present.
                childType = new Sequence(this, child);
            } else if (child.getName().equals("all")) {
                childType = new All(this, child);
            } else if (child.getName().equals("complexContent")) {
                childType = new ComplexContent(this, child);
            } else if (child.getName().equals("simpleContent")) {
                childType = new SimpleContent(this, child);
            } else if (child.getName().equals("attribute")) {
                addAttribute(new SchemaAttribute(this, child));
            } else {
                throw new SchemaException(
                        "<complexType> must currently be followed by <sequence>, <all>, <attribute>, <complexContent> or <simpleContent>");
            }
        }

        // The parsed content is final, so getChildType never derives one from the Java class
        // afterwards, even with no content child.
        resolvedChildType = true;
    }

    /**
     * write out the schema definition for this type, don't annotate.
     */
    public void writeSchema(Element parseData) throws SchemaException {
        writeSchema(parseData, false);
    }

    public void writeSchema(Element parseData, boolean annotate)
            throws SchemaException {
        Element complexType = parseData.addElement("complexType");
        if (getName() != null) {
            complexType.setAttribute("name", getName());
        }

        if (isAbstract) {
            complexType.setAttribute("abstract", "true");
        }

        // if annotate is on, then specify this java class inside schema
        if (annotate) {
            // Annotation records the Java class name so the type can be mapped back to the same
            // class.
            complexType.setAttribute("map:class", getJavaName());
        }

        // handle child type, may have to nest super types
        if (getChildType() != null) {
            getChildType().writeSchema(complexType, annotate);
        }

        // add all attributes
        for (int i = 0; i < attributes.length; i++) {
            attributes[i].writeSchema(complexType, annotate);
        }
    }

    public void writeObject(IWriter out, Object object) throws IOException {
        if (getChildType() != null) {
            getChildType().writeObject(out, object);
        }

        for (int i = 0; i < attributes.length; i++) {
            out.writeObject(attributes[i], object);
        }
    }

    public void readObject(IReader in, Value value) throws IOException {
        // A value already holding an object, such as one filled by a subclass, is reused rather
        // than replaced.
        if (value.getObject() == null) {
            value.setObject(factory.newInstance(in));
        }

        if (getChildType() != null) {
            getChildType().readObject(in, value);
        }

        for (int i = 0; i < attributes.length; i++) {
            attributes[i].readObject(in, value);
        }
    }
}
