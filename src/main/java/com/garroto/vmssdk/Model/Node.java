/*
 * Models a tree node with a session, name, own index, parent index, type and a list of child
 * nodes, and can carry a whole subtree through Android Parcel. writeToParcel writes the scalar
 * fields and then the child list with writeTypedList, which runs each child's writeToParcel in
 * turn. The Parcel constructor reads in the same order and rebuilds the children through CREATOR,
 * so the recursion stops at nodes whose lists are empty.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点
 */
public class Node implements Parcelable {

    private long session; // 子节点联系的session

    private String name; // 节点名称

    /**
     * -1 marks an index not yet assigned, so a fresh node has neither its own index nor a parent
     * index.
     */
    private int index = -1; // 节点索引

    private int parentIndex = -1; // 父节点的索引

    private int nodeType; // 节点类型

    /**
     * Starts as an empty list so children can be added at once; getSubNodes returns this live
     * list, and setSubNodes replaces the reference.
     */
    private List<Node> subNodes = new ArrayList<>(); // 该节点下的子结点列表

    public long getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public int getNodeType() {
        return nodeType;
    }

    public List<Node> getSubNodes() {
        return subNodes;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setSubNodes(List<Node> subNodes) {
        this.subNodes = subNodes;
    }

    public Node() {

    }

    public Node(Parcel in) {
        session = in.readLong();
        name = in.readString();
        index = in.readInt();
        parentIndex = in.readInt();
        nodeType = in.readInt();
        // A null list written by writeTypedList reads back as null here, not as an empty list.
        subNodes = in.createTypedArrayList(Node.CREATOR);
    }

    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel in) {
            return new Node(in);
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(session);
        parcel.writeString(name);
        parcel.writeInt(index);
        parcel.writeInt(parentIndex);
        parcel.writeInt(nodeType);
        parcel.writeTypedList(subNodes);
    }
}
