/*
 * Decodes protobuf bytes into plain Java maps and lists, using a schema supplied at runtime as a
 * serialized FileDescriptorSet, and stores the result in an EntityMap. For a single message,
 * findClazzDescriptor picks the message type by name, loadData parses the whole stream with
 * DynamicMessage, and the toMap and toList methods convert it recursively. For many rows,
 * buildRowsDynamicSchema wraps the schema in a new file with a RowList message holding one
 * repeated field of the row type. buildRowsEntityMap parses the stream as that wrapper.
 * getFieldName keeps the schema builder, message builder and readers agreeing on the repeated
 * field's name.
 */
package org.gardavan.sengee.datax.flatter.protobuf;

import com.github.os72.protobuf.dynamic.DynamicSchema;
import com.github.os72.protobuf.dynamic.DynamicSchema.Builder;
import com.github.os72.protobuf.dynamic.MessageDefinition;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;

public abstract class ProtoBufHelper {
    public static Descriptor findClazzDescriptor(byte[] schema, String clazzName)
            throws InvalidProtocolBufferException,
            DescriptorValidationException {
        // A malformed schema surfaces as InvalidProtocolBufferException from parseFrom.
        FileDescriptorSet descriptorSet = FileDescriptorSet.parseFrom(schema);
        return findClazzDescriptor(descriptorSet, clazzName);
    }

    public static Descriptor findClazzDescriptor(InputStream schemaStream,
            String clazzName) throws IOException,
            DescriptorValidationException {
        FileDescriptorSet descriptorSet = FileDescriptorSet.parseFrom(schemaStream);
        return findClazzDescriptor(descriptorSet, clazzName);
    }

    /**
     * The byte array must be a serialized FileDescriptorSet; the parsed set then follows the same
     * path as the stream overload.
     */
    public static EntityMap buildEntityMap(String entityName, byte[] schema,
            String clazzName, InputStream dataStream) throws IOException {
        FileDescriptorSet descriptorSet = FileDescriptorSet.parseFrom(schema);
        return buildEntityMap(entityName, descriptorSet, clazzName, dataStream);
    }

    protected static EntityMap buildEntityMap(String entityName,
            FileDescriptorSet descriptorSet, String clazzName,
            InputStream dataStream) throws IOException {
        Descriptor descriptor = null;
        try {
            descriptor = findClazzDescriptor(descriptorSet, clazzName);
        } catch (DescriptorValidationException e) {
            // A descriptor that cannot be built is rethrown unchecked, so the public overloads
            // declare only IOException.
            throw new IllegalArgumentException("The schema is invalid!", e);
        }

        Map object = loadData(descriptor, dataStream);
        EntityMapImpl entityMap = new EntityMapImpl();
        // Unlike the Avro helper, one protobuf message always yields one map, never a list.
        entityMap.putEntity(entityName, object);

        return entityMap;
    }

    /**
     * Each file is built with no dependencies, so a file that imports another file's types raises
     * DescriptorValidationException. Only top-level message types are matched, by simple name
     * rather than full name, and the first match in file order wins.
     */
    protected static Descriptor findClazzDescriptor(
            FileDescriptorSet descriptorSet, String clazzName)
            throws DescriptorValidationException {
        for (FileDescriptorProto fdp : descriptorSet.getFileList()) {
            FileDescriptor fileDescriptor = null;
            fileDescriptor = FileDescriptor.buildFrom(fdp,
                    new FileDescriptor[] {});
            for (Descriptor descriptor : fileDescriptor.getMessageTypes()) {
                if (descriptor.getName().equals(clazzName)) {
                    return descriptor;
                }
            }
        }

        // Reached when no file defines a matching top-level message, including when the set has no
        // files.
        throw new IllegalArgumentException(
                String.format("There is no descriptor named '%s'!", clazzName));
    }

    protected static Map loadData(Descriptor descriptor, InputStream dataStream)
            throws IOException {
        DynamicMessage.Builder descBuilder = DynamicMessage.newBuilder(descriptor);
        // mergeFrom reads the stream to its end as one message with no length prefix. Concatenated
        // messages therefore merge into one, following protobuf merge rules.
        Message descMessage = descBuilder.mergeFrom(dataStream).build();

        return toMap(descMessage);
    }

    /**
     * getFields lists every declared field, so unset fields also appear, holding the defaults
     * getField returns: 0, an empty string, or an empty list for repeated fields.
     */
    protected static Map<String, Object> toMap(Message message) {
        Map<String, Object> ret = new HashMap<String, Object>();
        for (FieldDescriptor fieldDescriptor : message.getDescriptorForType().getFields()) {
            Object obj = message.getField(fieldDescriptor);
            if (obj instanceof Message) {
                ret.put(fieldDescriptor.getName(), toMap((Message) obj));
            } else if (obj instanceof Iterable) {
                ret.put(fieldDescriptor.getName(), toList((Iterable) obj));
            } else if (obj instanceof Map) {
                ret.put(fieldDescriptor.getName(), toMap((Map) obj));
            } else {
                // Scalars are stored as getField returns them: enums as EnumValueDescriptor and
                // bytes as ByteString.
                ret.put(fieldDescriptor.getName(), obj);
            }
        }

        return ret;
    }

    /**
     * Converts one level only: Message elements become maps, and every other element is added
     * unchanged.
     */
    protected static List toList(Iterable iterable) {
        List ret = new LinkedList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Message) {
                ret.add(toMap((Message) obj));
            } else {
                ret.add(obj);
            }
        }

        return ret;
    }

    /**
     * Builds a new HashMap in which Message keys and values become maps; other keys and values are
     * copied unchanged.
     */
    protected static Map toMap(Map map) {
        Map out = new HashMap();
        for (Object obj : map.entrySet()){
            Entry entry = (Entry)obj;

            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof Message){
                key = toMap((Message)key);
            }

            if (value instanceof Message){
                value = toMap((Message)value);
            }

            out.put(key, value);
        }

        return out;
    }

    /**
     * Stream twin of the byte-array overload; the stream must hold a serialized FileDescriptorSet.
     */
    public static EntityMap buildEntityMap(String entityName,
            InputStream schemaStream, String clazzName, InputStream dataStream)
            throws IOException {
        FileDescriptorSet descriptorSet = FileDescriptorSet.parseFrom(schemaStream);
        return buildEntityMap(entityName, descriptorSet, clazzName, dataStream);
    }

    public static DynamicSchema buildRowsDynamicSchema(
            InputStream streamSchema, String clazzName)
            throws IOException, DescriptorValidationException {
        // The stream must hold a serialized FileDescriptorSet.
        DynamicSchema dynamicSchema = DynamicSchema.parseFrom(streamSchema);
        return buildRowsDynamicSchema(dynamicSchema, clazzName);
    }

    public static DynamicSchema buildRowsDynamicSchema(byte[] byteSchema,
            String clazzName) throws IOException, DescriptorValidationException {
        DynamicSchema dynamicSchema = DynamicSchema.parseFrom(byteSchema);
        return buildRowsDynamicSchema(dynamicSchema, clazzName);
    }

    /**
     * Wraps the input schema in a new file with a fixed package and name. Every input file is
     * added and listed as a public dependency, so RowList can refer to the row type. clazzName is
     * used verbatim as the field type, so "demo.Person" gives RowList with field 1, repeated
     * demo.Person Persons.
     */
    protected static DynamicSchema buildRowsDynamicSchema(
            DynamicSchema dynamicSchema, String clazzName)
            throws DescriptorValidationException {
        Builder schemaBuilder = DynamicSchema.newBuilder();
        schemaBuilder.setPackage("org.gardavan.sengee.datax.flatter.protobuf");
        schemaBuilder.setName("MsgList.proto");
        schemaBuilder.addSchema(dynamicSchema);
        for (FileDescriptorProto descriptorProto : dynamicSchema.getFileDescriptorSet().getFileList()) {
            schemaBuilder.addPublicDependency(descriptorProto.getName());
        }

        MessageDefinition.Builder messageBuilder = MessageDefinition.newBuilder(
                "RowList");
        String fieldName = getFieldName(clazzName);
        messageBuilder.addField("repeated", clazzName, fieldName, 1);
        MessageDefinition messageDefinition = messageBuilder.build();
        schemaBuilder.addMessageDefinition(messageDefinition);

        return schemaBuilder.build();
    }

    /**
     * dynamicSchema must come from buildRowsDynamicSchema with the same clazzName, or the field
     * lookup by derived name finds nothing. data replaces the whole repeated field, so it is
     * expected to be a list of row messages.
     */
    public static DynamicMessage buildRowsMessage(
            DynamicSchema dynamicSchema, String clazzName, Object data) {
        DynamicMessage.Builder msgBuilder = dynamicSchema.newMessageBuilder(
                "RowList");
        Descriptors.Descriptor descriptor = msgBuilder.getDescriptorForType();
        String fieldName = getFieldName(clazzName);
        Descriptors.FieldDescriptor fieldDescriptor = descriptor.findFieldByName(
                fieldName);
        msgBuilder.setField(fieldDescriptor, data);

        return msgBuilder.build();
    }

    /**
     * Parses the stream as one RowList message and stores only its converted repeated field, a
     * list of row maps, under entityName. An empty stream gives an empty list, because toMap
     * includes unset repeated fields.
     */
    public EntityMap buildRowsEntityMap(String entityName,
            InputStream streamSchema, String clazzName, InputStream dataStream)
            throws IOException, DescriptorValidationException {
        DynamicSchema dynamicSchema = buildRowsDynamicSchema(streamSchema,
                clazzName);
        DynamicMessage.Builder msgBuilder = dynamicSchema.newMessageBuilder(
                "RowList");
        Descriptors.Descriptor descriptor = msgBuilder.getDescriptorForType();
        // The stream holds a whole RowList message, not bare row messages.
        Map object = loadData(descriptor, dataStream);
        EntityMapImpl entityMap = new EntityMapImpl();
        String fieldName = getFieldName(clazzName);
        entityMap.putEntity(entityName, object.get(fieldName));

        return entityMap;
    }

    /**
     * Same flow as the stream overload, with the schema given as bytes of a serialized
     * FileDescriptorSet.
     */
    public static EntityMap buildRowsEntityMap(String entityName, byte[] schema,
            String clazzName, InputStream dataStream)
            throws IOException, DescriptorValidationException {
        DynamicSchema dynamicSchema = buildRowsDynamicSchema(schema,
                clazzName);
        DynamicMessage.Builder msgBuilder = dynamicSchema.newMessageBuilder(
                "RowList");
        Descriptors.Descriptor descriptor = msgBuilder.getDescriptorForType();
        Map object = loadData(descriptor, dataStream);
        EntityMapImpl entityMap = new EntityMapImpl();
        String fieldName = getFieldName(clazzName);
        entityMap.putEntity(entityName, object.get(fieldName));

        return entityMap;
    }

    /**
     * Strips any package prefix and appends 's' with no other plural rules: "Person" gives
     * "Persons", "a.b.Item" gives "Items", and "Category" gives "Categorys".
     */
    protected static String getFieldName(String clazzName) {
        int index = clazzName.lastIndexOf('.');
        if (index == -1) {
            return clazzName + 's';
        }

        return clazzName.substring(index + 1) + 's';
    }
}
