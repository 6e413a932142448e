/*
 * Fills a protobuf DynamicMessage, of a type looked up by name in a schema, through the
 * createObject and setField callbacks of AbstractStructureSetter. Each message level is a
 * DynamicMessage.Builder. createObject with a null parent starts a new root builder and tree.
 * setField writes a scalar or enum into a builder, or records a child builder in the tree under
 * its parent. getStructureObject then builds the tree bottom-up into one message, so the root must
 * be created before any field is set.
 */
package org.gardavan.sengee.datax.setter.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.DynamicMessage.Builder;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

import org.gardavan.sengee.datax.flatter.protobuf.ProtoBufHelper;
import org.gardavan.sengee.datax.setter.AbstractStructureSetter;
import org.gardavan.util.tree.DefaultTreeNode;
import org.gardavan.util.tree.TreeNode;

public class ProtoBufSetter extends AbstractStructureSetter {

	protected Descriptor descriptor;

	/**
	 * Tree that mirrors the nesting of builders: each node holds a builder and, below the root,
	 * the field name it fills in its parent; it is replaced on each root createObject.
	 */
	protected TreeNode root;

	public ProtoBufSetter(byte[] schema, String clazzName)
			throws InvalidProtocolBufferException,
			DescriptorValidationException {
		descriptor = ProtoBufHelper.findClazzDescriptor(schema, clazzName);
	}

	public ProtoBufSetter(InputStream schemaStream, String clazzName)
			throws IOException, DescriptorValidationException {
		descriptor = ProtoBufHelper.findClazzDescriptor(schemaStream, clazzName);
	}

	@Override
	protected Object createObject(Object parent, String fieldName) {
		if (parent == null) {
			Builder descBuilder = DynamicMessage.newBuilder(descriptor);
			root = new DefaultTreeNode();
			root.setObject(descBuilder);
			return descBuilder;
		}
		Builder descBuilder = (Builder) parent;
		FieldDescriptor fieldDescriptor = descBuilder.getDescriptorForType()
				.findFieldByName(fieldName);
		// A nested field gives back a new child builder for the field's message type; it is
		// attached to the parent in buildObject.
		return DynamicMessage.newBuilder(fieldDescriptor.getMessageType());
	}

	@Override
	protected void setField(Object object, String fieldName, Object value) {
		if (value instanceof Builder) {
			// The parent builder must already be in the tree, as the root or as a child added
			// earlier; the new node keeps the field name for buildObject.
			TreeNode parent = findTreeNode(object);
			TreeNode node = new DefaultTreeNode();
			node.setName(fieldName);
			node.setObject(value);
			parent.addChild(node);
		} else {
			Builder descBuilder = (Builder) object;
			FieldDescriptor fieldDescriptor = descBuilder.getDescriptorForType()
					.findFieldByName(fieldName);
			// Enum fields take an EnumValueDescriptor rather than a raw value: a Number is looked
			// up by its int value, so 2 gives the value numbered 2, and anything else is looked up
			// by its toString name.
			if (fieldDescriptor.getType().name().equals("ENUM")) {
				EnumDescriptor enumDescriptor = fieldDescriptor.getEnumType();
				if (value instanceof Number) {
					value = enumDescriptor.findValueByNumber(((Number) value)
							.intValue());
				} else {
					value = enumDescriptor.findValueByName(value.toString());
				}
			}
			descBuilder.setField(fieldDescriptor, value);
		}
	}

	protected TreeNode findTreeNode(Object object) {
		return findTreeNode(root, object);
	}

	/**
	 * Depth-first search from parent that compares with equals; it returns the first node whose
	 * object matches, or null if none does.
	 */
	protected TreeNode findTreeNode(TreeNode parent, Object object) {
		if(parent.getObject().equals(object)) {
			return parent;
		}
		for(Object child:parent.getChildren()) {
			TreeNode ret = findTreeNode((TreeNode)child, object);
			if(ret!=null) {
				return ret;
			}
		}
		return null;
	}
	
	@Override
	public Object getStructureObject() {
		structureObject = buildObject(root);
		return super.getStructureObject();
	}
	
	/**
	 * Builds the children first, so each nested message is complete before setField puts it into
	 * the parent field named by the child node; a node with no children is built directly.
	 */
	protected Object buildObject(TreeNode treeNode) {
		Builder descBuilder = (Builder) treeNode.getObject();
		if(treeNode.getChildren().size() == 0) {
			return descBuilder.build();
		}
		for(Object child:treeNode.getChildren()) {
			TreeNode childNode = (TreeNode)child;
			Object ret = buildObject(childNode);
			FieldDescriptor fieldDescriptor = descBuilder.getDescriptorForType()
					.findFieldByName(childNode.getName());
			descBuilder.setField(fieldDescriptor, ret);
		}
		return descBuilder.build();
	}
}
