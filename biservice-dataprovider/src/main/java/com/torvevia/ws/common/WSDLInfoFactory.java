package com.torvevia.ws.common;

import com.torvevia.biservice.common.WSLogHelper;
import com.ibm.wsdl.extensions.schema.SchemaImpl;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Particle;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.Structure;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Verifier;
import org.jdom.input.DOMBuilder;
import org.xml.sax.InputSource;

public class WSDLInfoFactory {

    private WSDLInfoFactory() {
        /* do nothing */
    }

    public static WSDLInfoFactory getInstance() {
        if (instance == null) {
            instance = new WSDLInfoFactory();
        }
        return instance;
    }

    public Definition getWSDLDefinition(String WSDLURL, String proxyUserName, String proxyPassword) throws WSDLInfoException {

        if (WSDLURL == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "The URL is empty ");
            }
            throw new WSDLInfoException(ResourceMessage.getResourceString("URL_NULL_EMPTY"));
        }
        // done to truncate white spaces
        WSDLURL = WSDLURL.trim();
        if (WSDLURL.length() == 0) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "The URL is empty ");
            }
            throw new WSDLInfoException(ResourceMessage.getResourceString("URL_NULL_EMPTY"));
        }

        InputStream wsdlStream = WSDLUtil.getStreamFromURL(WSDLURL, proxyUserName, proxyPassword);
        InputSource wsdlSource = new InputSource(wsdlStream);
        try {
            return parseWSDLDefinition(WSDLURL, wsdlSource);
        }
        finally {
            try {
                wsdlStream.close();
            }
            catch (IOException ignore) {
                // nothing more is read from it
            }
        }
    }

    private Definition parseWSDLDefinition(String wsdlURL, InputSource wsdlSource) throws WSDLInfoException {

        WSDLFactory factory = null;
        try {
            factory = WSDLFactory.newInstance();
        }
        catch (WSDLException e) {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            WSDLInfoException wsdlie = new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_CREATING_WSDLFACTORY"), e.getMessage()));
            wsdlie.initCause(e);
            throw wsdlie;
        }

        WSDLReader reader = factory.newWSDLReader();
        reader.setFeature(WSDL_READER_VERBOSE, true);
        reader.setFeature(WSDL_READER_IMPORT_DOCUMENTS, true);
        try {
            return reader.readWSDL(wsdlURL, wsdlSource);
        }
        catch (IllegalArgumentException iae) {
            WSLogHelper.logError(this.getClass(), "ERROR: " + iae.getMessage(), iae);
            WSDLInfoException wsdlie = new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_READING_WSDL"), iae.getMessage()));
            wsdlie.initCause(iae);
            throw wsdlie;
        }
        catch (WSDLException e) {
            WSLogHelper.logError(this.getClass(), "ERROR: " + e.getMessage(), e);
            WSDLInfoException wsdlie = new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_READING_WSDL"), e.getMessage()));
            wsdlie.initCause(e);
            throw wsdlie;
        }
    }

    /** This Method returns all necessary schemas for wsdl types. It returns schemas for xsd:import and xsd:include's from wsdl:import
     * @throws WSDLInfoException
     */
    public Map<String, Schema> createSchemaFromDefinition(Definition wsdldef) throws WSDLInfoException {

        if (wsdldef == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "The wsdl definition is null");
            }
            throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_DEF_IS_NULL"));
        }

        Map namespaces = wsdldef.getNamespaces();
        if (namespaces.containsValue("http://microsoft.com/wsdl/types/")) {
            throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_MS_WSDL_NOTSUPPORTED"), false);
        }
        List noImportsWSDLTypes = new ArrayList();
        noImportsWSDLTypes.add(wsdldef.getTypes());

        Map wsdlImports = wsdldef.getImports();
        if (wsdlImports != null && wsdlImports.size() > 0) {
            List wsdlDefs = getImportedDefinitions(wsdlImports);
            for (int i = 0; i < wsdlDefs.size(); i++) {
                Definition temp = (Definition) wsdlDefs.get(i);
                noImportsWSDLTypes.add(temp.getTypes());
            }
        }
        return getSchemasFromTypes(wsdldef, noImportsWSDLTypes);
    }

    /** This method returns map contains schema's for all necessary xsd elements from input wsdl definition
     * @param wsdldef wsdl definition from which we get schemas
     * @param typesList types elements of the wsdl definition and its imports
     * @return Map contains schemas
     * @throws WSDLInfoException
     */
    private Map<String, Schema> getSchemasFromTypes(Definition wsdldef, List<Types> typesList) throws WSDLInfoException {

        InputSource is;
        Map<String, Schema> schemaMap = new HashMap<String, Schema>();
        for (Types types : typesList) {
            is = null;
            Schema s = null;
            if (types == null || types.getExtensibilityElements().size() <= 0) {
                throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_TYPES_WSDL_NOTSUPPORTED"), false);
            }
            for (Object extension : types.getExtensibilityElements()) {
                if (extension != null && extension instanceof SchemaImpl) {
                    org.w3c.dom.Element schemaElement = ((SchemaImpl) extension).getElement();
                    Element rootElement = getJDOMElement(wsdldef, schemaElement);
                    is = new InputSource(WSDLUtil.getStreamFromJDOMElement(rootElement));
                    is.setSystemId(wsdldef.getDocumentBaseURI());
                    // create schema from schemaElement
                    s = getSchema(is);
                    // get all import schemas & add it to Schema list
                    Enumeration impSchema = s.getImportedSchema();
                    while (impSchema.hasMoreElements()) {
                        Schema importSchema = (Schema) impSchema.nextElement();
                        schemaMap.put(importSchema.getTargetNamespace(), importSchema);
                    }
                    // also add root schema to Schema List
                    schemaMap.put(s.getTargetNamespace(), s);
                    // add default schema : which is used for accessing inline xsd types
                    schemaMap.put(WSDL_DEFAULT_SCHEMA, s);
                }
            }
        }
        return schemaMap;
    }

    /** This method returns jdom element from w3c element. While retrieving the jdom element from w3c element, it adds the
     * namespace declarations from the wsdl definition to schema element. This is required for wsdl's contains xsd which
     * contains xsd:type (which requires namaespace of xsd type) on Element declaration
     * @param wsdldef
     * @param schemaElement
     * @return Element
     */
    private Element getJDOMElement(Definition wsdldef, org.w3c.dom.Element schemaElement) {
        // create root jdom node
        DOMBuilder domBuilder = new DOMBuilder();
        Element rootElement = domBuilder.build(schemaElement);
        // cleanup namespaces
        Map namespaces = wsdldef.getNamespaces();

        Iterator it1 = namespaces.keySet().iterator();
        while (it1.hasNext()) {
            String prefix = (String) it1.next();
            Namespace ns = Namespace.getNamespace(prefix, (String) namespaces.get(prefix));
            String check = Verifier.checkNamespaceCollision(ns, rootElement);
            if (check == null) {
                rootElement.addNamespaceDeclaration(ns);
            }
        }
        return rootElement;
    }

    /** This method returns schema created from input source
     * @param is input source for schema
     * @return schema read from the source
     * @throws WSDLInfoException
     */
    private Schema getSchema(InputSource is) throws WSDLInfoException {
        Schema schema = null;
        SchemaReader reader;
        try {
            reader = new SchemaReader(is);
            reader.setURIResolver(new BOURIResolver());
            reader.setValidation(false);
            schema = reader.read();
        }
        catch (IOException ioe) {
            WSLogHelper.logError(this.getClass(), "ERROR: " + ioe.getMessage(), ioe);
            WSDLInfoException wsie = new WSDLInfoException(ResourceMessage.getResourceString("ERROR_READ_SCHEMA"));
            wsie.initCause(ioe);
            throw wsie;
        }

        return schema;
    }

    /** This method returns definitions of the documents declared in wsdl:imports
     * @param wsdlImports map of wsdl:imports
     * @return ArrayList of definitions
     */
    private List<Definition> getImportedDefinitions(Map<?, ?> wsdlImports) {

        Iterator<?> itkeys = null;
        Object key;
        List<Definition> wsdlInfoArray = new ArrayList<Definition>();

        for (itkeys = wsdlImports.keySet().iterator(); itkeys.hasNext();) {

            key = itkeys.next();
            List<?> wsdlImportlist = (List<?>) wsdlImports.get(key);
            for (int count = 0; count < wsdlImportlist.size(); count++) {
                Import imp = (Import) wsdlImportlist.get(count);
                Definition wsdldef = imp.getDefinition();
                wsdlInfoArray.add(wsdldef);
            }
        }
        return wsdlInfoArray;
    }

    /** This method returns Map structure containing WSDL information (argument/input and output details)
     * @param wsdldefinition WSDL Definition representing a WSDL document
     * @param schemas schema's describing the Data model of the XMLWebService
     * @return Map containing information on the service
     * @throws WSDLInfoException
     */
    public Map<String, Object> getServicesMap(final Definition wsdldefinition, final Map<String, Schema> schemas,
            final boolean returnOutputMap) throws WSDLInfoException {
        if (wsdldefinition == null || schemas == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "The wsdl definition/schema is null ");
            }
            throw new WSDLInfoException(ResourceMessage.getResourceString("NULL_INPUTS_TO_GET_SERVICES"));
        }
        Map<String, Object> servicesMap = new HashMap<String, Object>();
        Collection<Service> services = wsdldefinition.getServices().values();

        for(Service service : services){
            Map<String, Object> ports = createPortsMap(service, schemas, wsdldefinition, returnOutputMap);
            servicesMap.put(service.getQName().getLocalPart(), ports);
        }

        return servicesMap;
    }

    /** This method returns map of ports present in the service
     * @param service WSDL::Service
     * @param schemas schema's representing the Data model of the Webservice
     * @return map of {port:{opereation:{input:{param_name:param_value,...},output:{}}}}
     * @throws WSDLInfoException
     */
    private Map<String, Object> createPortsMap(final Service service, final Map<String, Schema> schemas,
            final Definition wsdldefinition, final boolean returnOutputMap) throws WSDLInfoException {
        Map<String, Object> ports = new HashMap<String, Object>();
        Collection<Port> portList = service.getPorts().values();

        for(Port port : portList ) {
            // check for binding address
            ExtensibilityElement element = WSDLUtil.findExtensibilityElement(port.getExtensibilityElements(), WSDL_ADDRESS);
            if (element == null || !(element instanceof SOAPAddress)) {
                continue;
            }
            Map<String, Object> operations = null;
            Binding binding = port.getBinding();
            if (binding == null) {
                return null;
            }
            String bindingStyle = WSDLUtil.getBindingType(binding);
            if ("rpc".equalsIgnoreCase(bindingStyle)) {
                operations = createOperationsMapRPC(binding, schemas, wsdldefinition, returnOutputMap);
            } else {
                // document or none
                operations = createOperationsMap(binding, schemas, wsdldefinition, returnOutputMap);
            }
            ports.put(port.getName(), operations);
        }
        return ports;
    }

    private Map<String, Object> createOperationsMapRPC(final Binding binding, final Map<String, Schema> schemas,
            final Definition wsdldefinition, final boolean returnOutputMap) throws WSDLInfoException {
        Map<String, Object> operations = new HashMap<String, Object>();
        PortType portType = binding.getPortType();
        List<?> bindingOps = binding.getBindingOperations();
        if (bindingOps == null) {
            return null;
        }

        for (BindingOperation bindingOp : (List<BindingOperation>) bindingOps) {
            BindingInput bindingInput = bindingOp.getBindingInput();
            BindingOutput bindingOutput = bindingOp.getBindingOutput();
            checkForEncodedMessageParts(bindingInput);
            checkForEncodedMessageParts(bindingOutput);
            String inputParamNS = WSDLUtil.getElementNamespace(bindingInput);
            String outputParamNS = bindingOutput == null ? null : WSDLUtil.getElementNamespace(bindingOutput);
            Operation operation = portType.getOperation(bindingOp.getName(), null, null);
            Map<String, Object> inputOutputParams = createInputParamsMapRPC(operation, schemas, wsdldefinition, returnOutputMap, inputParamNS, outputParamNS);
            operations.put(operation.getName(), inputOutputParams);
        }
        return operations;
    }

    private Map<String, Object> createInputParamsMapRPC(final Operation operation, final Map<String, Schema> schemas,
            final Definition wsdldefinition, final boolean returnOutputMap, final String inputParamNS, final String outputParamNS) throws WSDLInfoException {
        Map<String, Object> inputOutputParams = new HashMap<String, Object>();
        Map<String, Object> inputParams = new HashMap<String, Object>();
        Map<String, Object> outputParams = new HashMap<String, Object>();
        inputOutputParams.put(WSDL_MESSAGE_INPUT, inputParams);
        createInputPartsRPC(operation, schemas, wsdldefinition, inputParams, inputParamNS);

        if (returnOutputMap) {
            inputOutputParams.put(WSDL_MESSAGE_OUTPUT, outputParams);
            createOutputPartsRPC(operation, schemas, wsdldefinition, outputParams, outputParamNS);
        }

        return inputOutputParams;
    }

    /* This method gives map of parts information of Output for RPC style bindings
     */
    private void createOutputPartsRPC(final Operation operation, final Map<String, Schema> schemas, final Definition wsdldefinition,
            Map<String, Object> parts, String namespace) throws WSDLInfoException {

        Output output = operation.getOutput();
        if (output == null) {
            return;
        }
        Map<?, ?> partsList = output.getMessage().getParts();
        getPartsData(schemas, parts, partsList, namespace);
    }

    /** This method returns Map of operations present in binding
     * @param binding Binding to get all operations
     * @param schemas schema's representing the Data model of the Webservice
     * @return map of {operation:{input:{},output:{}}}
     * @throws WSDLInfoException
     */
    private Map<String, Object> createOperationsMap(final Binding binding, final Map<String, Schema> schemas,
            final Definition wsdldefinition, final boolean returnOutputMap) throws WSDLInfoException {
        Map<String, Object> operations = new HashMap<String, Object>();
        List<BindingOperation> bindingOperations = binding.getBindingOperations();

        for(BindingOperation bindingOperation : bindingOperations){
            Map<String, Object> inputOutputParams = createInputParamsMap(bindingOperation, schemas, wsdldefinition, returnOutputMap);
            operations.put(bindingOperation.getOperation().getName(), inputOutputParams);
        }

        return operations;
    }

    /** This method returns map of input & output parameters for operation
     * @param operation
     * @param schemas schema's representing the Data model of the Webservice
     * @return map of {input:{},output:{}}
     * @throws WSDLInfoException
     */
    private Map<String, Object> createInputParamsMap(final BindingOperation operation, final Map<String, Schema> schemas,
            final Definition wsdldefinition, final boolean returnOutputMap) throws WSDLInfoException {

        Map<String, Object> inputOutputParams = new HashMap<String, Object>();
        Map<String, Object> inputParams = new HashMap<String, Object>();
        Map<String, Object> outputParams = new HashMap<String, Object>();
        inputOutputParams.put(WSDL_MESSAGE_INPUT, inputParams);
        createInputParts(operation, schemas, wsdldefinition, inputParams);
        checkForEncodedMessageParts(operation.getBindingInput());
        checkForEncodedMessageParts(operation.getBindingOutput());

        if (returnOutputMap) {
            inputOutputParams.put(WSDL_MESSAGE_OUTPUT, outputParams);
            createOutputParts(operation, schemas, wsdldefinition, outputParams);
        }

        return inputOutputParams;
    }

    /* This method gives map of parts information of Input for RPC style bindings
     */
    private void createInputPartsRPC(final Operation operation, final Map<String, Schema> schemas, final Definition wsdldefinition,
            Map<String, Object> parts, String namespace) throws WSDLInfoException {
        Input opinput = operation.getInput();
        Map<?, ?> inputParts = opinput.getMessage().getParts();
        getPartsData(schemas, parts, inputParts, namespace);
    }

    /* This method gives map of parts information of Input (including soap header parts) for non-RPC style bindings
     */
    private void createInputParts(final BindingOperation operation, final Map<String, Schema> schemas, final Definition wsdldefinition,
            Map<String, Object> parts) throws WSDLInfoException {

        Map<?, ?> inputParts = null;
        Input inputOp = operation.getOperation().getInput();

        if (inputOp != null) {
            inputParts = inputOp.getMessage().getParts();
        }
        getPartsData(schemas, parts, inputParts, null);

        ExtensibilityElement ele = WSDLUtil.findExtensibilityElement(operation.getBindingInput().getExtensibilityElements(), WSDL_HEADER);
        if (ele != null && ele instanceof SOAPHeader) {
            SOAPHeader header = (SOAPHeader) ele;
            Message headerMessage = wsdldefinition.getMessage(header.getMessage());
            Map<?, ?> headerParts = headerMessage.getParts();
            getPartsData(schemas, parts, headerParts, null);
        }
    }

    private void checkForEncodedMessageParts(final WSDLElement element) throws WSDLInfoException {

        if (element == null) {
            return;
        }
        List<?> bindingExtList = element.getExtensibilityElements();
        Iterator<?> bindingExtIterator = bindingExtList.iterator();

        while (bindingExtIterator.hasNext()) {
            Object elementObject = bindingExtIterator.next();

            if (elementObject instanceof SOAPBody) {
                SOAPBody body = (SOAPBody) elementObject;
                if ("encoded".equalsIgnoreCase(body.getUse())) {
                    throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_ENCODED_MSG"), false);
                }
            }
        }
    }

    /* This method gives map of parts information of Output for non-RPC style bindings
     */
    private void createOutputParts(final BindingOperation operation, final Map<String, Schema> schemas, final Definition wsdldefinition,
            Map<String, Object> parts) throws WSDLInfoException {

        Output output = operation.getOperation().getOutput();
        if (output == null) {
            return;
        }
        Map<?, ?> partsList = output.getMessage().getParts();
        getPartsData(schemas, parts, partsList, null);
    }

    private void getPartsData(final Map<String, Schema> schemas, Map<String, Object> parts, final Map<?, ?> partsList,
            String namespace) throws WSDLInfoException {

        Part part;
        for (Iterator<?> partList = partsList.values().iterator(); partList.hasNext();) {
            part = (Part) partList.next();
            boolean isTypeBased = false;
            XMLType xsdtype = null;
            QName typeName = null;
            Schema schema = null;
            String typeLocalPart = null;
            if (part.getElementName() != null) {
                typeName = part.getElementName();
                String typeNS = typeName.getNamespaceURI();
                typeLocalPart = typeName.getLocalPart();
                schema = schemas.get(typeNS);

                if (schema != null) {
                    ElementDecl ele = schema.getElementDecl(typeLocalPart);
                    if (ele != null) {
                        xsdtype = ele.getType();
                    }
                }
            } else {
                typeName = part.getTypeName();
                isTypeBased = true;
                IllegalArgumentException iae = null;
                schema = schemas.get(typeName.getNamespaceURI());

                if (schema == null) {
                    if (namespace == null) {
                        schema = schemas.get(WSDL_DEFAULT_SCHEMA);
                    } else {
                        schema = schemas.get(namespace);
                    }

                }
                if (schema == null) {
                    schema = schemas.get(WSDL_DEFAULT_SCHEMA);
                }

                try {
                    xsdtype = schema.getType(typeName.getLocalPart());
                } catch (IllegalArgumentException ignore) {
                    // remembered so that a type missing after this failure is not reported as an error
                    iae = ignore;
                }
                if (xsdtype == null) {
                    xsdtype = schema.getSimpleType(typeName.getLocalPart(), typeName.getNamespaceURI());
                }

                if (xsdtype == null && iae == null) {
                    throw new WSDLInfoException("An unexpected error occurred. Could not retrieve type information for " + part.getName());
                }
            }

            if (xsdtype != null && xsdtype.isComplexType()) {
                Map<String, Object> subParams = new HashMap<String, Object>();
                List<XMLType> typeList = new ArrayList<XMLType>();
                typeList.add(xsdtype);
                if (isTypeBased) {
                    parts.put(part.getTypeName().getLocalPart(), addSchemaInfo(xsdtype, typeList));
                } else {
                    subParams.put(typeLocalPart, addSchemaInfo(xsdtype, typeList));
                }
                typeList.remove(xsdtype);
                if (!isTypeBased) {
                    parts.put(part.getName(), subParams);
                }
            } else if (xsdtype != null) {
                parts.put(part.getName(), xsdtype.getName());
            }
        }
    }

    /** This method returns map of output parameters for operation
     * @param operation Operation from which output parameters needs to be retrieved
     * @param schemas schema's representing the Data model of the Webservice
     * @return map of {output_param:output_type}
     * @throws WSDLInfoException
     */
    private Map<String, Object> createOutputParamsMap(final Operation operation, final Map<String, Schema> schemas) throws WSDLInfoException {

        Map<String, Object> parts = new HashMap<String, Object>();
        Collection<?> partCol = operation.getOutput().getMessage().getParts().values();

        for(Object partData : partCol){
            Part part = (Part) partData;
            XMLType xsdtype = null;
            QName typeName = null;
            if (part.getElementName() != null) {
                typeName = part.getElementName();
                String typeNS = typeName.getNamespaceURI();
                String typeLocalPart = typeName.getLocalPart();
                Schema schema = schemas.get(typeNS);
                ElementDecl ele = schema == null ? null : schema.getElementDecl(typeLocalPart);

                if (ele != null) {
                    xsdtype = ele.getType();
                } else {
                    continue;
                }

                if (xsdtype != null && xsdtype.isComplexType()) {
                    List<XMLType> typeList = new ArrayList<XMLType>();
                    typeList.add(xsdtype);
                    parts.put(part.getName(), addSchemaInfo(xsdtype, typeList));
                } else if (xsdtype != null) {
                    String xsdName = xsdtype.getName();
                    parts.put(part.getName(), xsdName);
                }
            }
        }

        return parts;
    }

    /**This method returns map contain information about all elements of input complex type with
     * their associated sub elements & attributes
     * @param type
     * @throws WSDLInfoException
     */
    private Map<String, Object> addSchemaInfo(final XMLType type, final List<XMLType> typeList) throws WSDLInfoException {

        Map<String, Object> info = new HashMap<String, Object>();
        getComplexElements(type, info, typeList);
        XMLType basetype = type.getBaseType();
        if (basetype != null && basetype.isComplexType()) {
            getComplexElements(basetype, info, typeList);
        }
        return info;
    }

    /** this method gets all complex elements & adds to map ,provided input declarated as complex element
     * @param inptype input type
     * @param info top level map hold information about all complex elements declarated in input type
     * @param typeList types currently being expanded, used to detect cyclic definitions
     * @throws WSDLInfoException
     */
    private void getComplexElements(final XMLType inptype, final Map<String, Object> info, final List<XMLType> typeList) throws WSDLInfoException {
        Enumeration<?> enumparticles = ((ComplexType) inptype).enumerate();
        Group gp = null;
        while (enumparticles.hasMoreElements()) {
            Particle particle = (Particle) enumparticles.nextElement();
            if (particle instanceof Group) {
                gp = (Group) particle;
                break;
            }
        }
        if (gp == null) {
            return;
        }
        Enumeration<?> enumStructure = gp.enumerate();
        while (enumStructure.hasMoreElements()) {
            Structure structure = (Structure) enumStructure.nextElement();
            // element declaration
            if (structure.getStructureType() == Structure.ELEMENT) {
                ElementDecl element = (ElementDecl) structure;
                XMLType elementtype = element.getType();

                if (typeList != null && typeList.contains(elementtype)) {
                    throw new WSDLInfoException(ResourceMessage.getResourceString("ERROR_MSG_CYCLICAL_WSDL_NOTSUPPORTED"), false);
                }

                if (elementtype != null) {
                    if (elementtype.isComplexType()) {
                        if (typeList != null) {
                            typeList.add(elementtype);
                        }
                        info.put(element.getName(), addSchemaInfo(elementtype, typeList));
                        if (typeList != null) {
                            typeList.remove(elementtype);
                        }
                    } else {
                        List<String> enumerations = getEnumerations(elementtype);
                        if (enumerations != null) {
                            info.put(element.getName() + "_values", enumerations);
                            info.put(element.getName(), elementtype.getBaseType().getName());
                        } else {
                            info.put(element.getName(), elementtype.getName());
                        }
                    }
                } else {
                    info.put(element.getName(), ANYTYPE_DEFAULT);
                }
                info.put(element.getName() + "_attributes", getAttributes(element));
            }
        }
    }

    /** This method returns the values of all enumeration facets for simple type & returns null if there is none
     * @param type
     * @return list of enumeration values for simple type
     */
    private List<String> getEnumerations(final XMLType type) {
        List<String> facetslist = null;
        if (type.isSimpleType()) {
            Enumeration<?> facets = ((SimpleType) type).getFacets("enumeration");
            while (facets.hasMoreElements()) {
                if (facetslist == null) {
                    facetslist = new ArrayList<String>();
                }
                Facet facet = (Facet) facets.nextElement();
                facetslist.add(facet.getValue());
            }
        }
        return facetslist;
    }

    /** This method returns all the attribute associated with an element in form of map
     * @param element
     * @return map of attributes
     */
    private Map<String, String> getAttributes(final ElementDecl element) {
        Map<String, String> attr = new HashMap<String, String>();
        attr.put(WSDL_ATTRIBUTES_MAXOCCURS, Integer.valueOf(element.getMaxOccurs()).toString());
        attr.put(WSDL_ATTRIBUTES_MINOCCURS, Integer.valueOf(element.getMinOccurs()).toString());
        attr.put(WSDL_ATTRIBUTES_NILLABLE, Boolean.valueOf(element.isNillable()).toString());
        return attr;
    }

    /** This method parses the output response and returns parsed output in
     * form of Map. The output parameter of the operation is the first level key in map
     * and its value is a map of complex elements of that particular parameter.
     * If the output parameter type is a simple type, its entry in the map will be name-simple_element type pair
     *@param wsdldefinition WSDL Definition representing a WSDL document
     * @param schemas schemas representing the Data model of the Webservice
     * @param serviceName service name from whom output has to be parsed
     * @param endPointname endpoint name from whom output has to be parsed
     * @param operationName operation name for which output has to be parsed. [operation has to be Unique]
     * @param outputElement response from web service
     * @return Map of {output_param_name:{complex_element_type_param_name:output_value,....},...}
     * @throws WSDLInfoException
     */
    public Map<String, Object> createOutputMap(final Definition wsdldefinition, final Map<String, Schema> schemas, final String serviceName,
            final String endPointname, final String operationName, final OMElement outputElement) throws WSDLInfoException {

        if (wsdldefinition == null || schemas == null || serviceName == null || endPointname == null || operationName == null
                || outputElement == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "Invalid wsdl parameter(s) ");
            }
            throw new WSDLInfoException(ResourceMessage.getResourceString("NULL_INPUTS_TO_GET_SERVICES"));
        }
        final QName serviceQName = new QName(wsdldefinition.getTargetNamespace(), serviceName);

        Service service = wsdldefinition.getService(serviceQName);

        if (service == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "Service obtained from wsdl definition is null ");
            }
            throw new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_SVC_NAME"), serviceName));
        }

        Port port = service.getPort(endPointname);

        if (port == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "Port for the service is null ");
            }
            throw new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_PORT_NAME"), endPointname));
        }

        List<?> bindingOperationItems = port.getBinding().getBindingOperations();
        Operation operation = null;
        // ambiguous scenario if operation not unique - but we will create outputMap with first operation found
        for(BindingOperation operationIterator : (List<BindingOperation>)bindingOperationItems){
            final String operationN = operationIterator.getOperation().getName();
            if (operationN.equals(operationName)) {
                operation = operationIterator.getOperation();
                break;
            }
        }


        if (operation == null) {
            if (WSLogHelper.isDebugEnabled(this.getClass())) {
                WSLogHelper.logDebug(this.getClass(), "Opeartion is null ");
            }
            throw new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_OPERATION_NAME"), operationName));
        }

        Map<String, Object> outputMap = createOutputParamsMap(operation, schemas);
        Object firstValue = outputMap.isEmpty() ? null : outputMap.values().iterator().next();
        if(firstValue instanceof Map) {
            outputMap = populateLinksFromResponse((Map<String, Object>) firstValue, outputElement);
        }
        return outputMap;
    }

    private Map<String, Object> populateLinksFromResponse(final Map<String, Object> outputMap, final OMElement outputElement) throws WSDLInfoException {

        final Iterator<?> childElements = outputElement.getChildElements();
        Map<String, Object> results = new HashMap<String, Object>();

        while(childElements.hasNext()) {
            final OMElement childElement = (OMElement) childElements.next();
            final String localName = childElement.getLocalName();

            if(!outputMap.containsKey(localName)) {
                if (WSLogHelper.isDebugEnabled(this.getClass())) {
                    WSLogHelper.logDebug(this.getClass(), "Error in Output Map ");
                }
                throw new WSDLInfoException(MessageFormat.format(ResourceMessage.getResourceString("ERROR_IN_OUTPUT"), childElement.toString()));
            }
            results.put(localName, childElement);
        }
        return results;
    }

    private static final String ANYTYPE_DEFAULT = "string";

    private static final String WSDL_MESSAGE_OUTPUT = "output";

    private static final String WSDL_MESSAGE_INPUT = "input";

    private static final String WSDL_ATTRIBUTES_NILLABLE = "nillable";

    private static final String WSDL_ATTRIBUTES_MINOCCURS = "minOccurs";

    private static final String WSDL_ATTRIBUTES_MAXOCCURS = "maxOccurs";

    private static final String WSDL_READER_VERBOSE = "javax.wsdl.verbose";

    private static final String WSDL_READER_IMPORT_DOCUMENTS = "javax.wsdl.importDocuments";

    private static final String WSDL_ADDRESS = "address";

    private static WSDLInfoFactory instance = null;

    private static final String WSDL_HEADER = "header";

    private static final String WSDL_DEFAULT_SCHEMA = "default";
}
