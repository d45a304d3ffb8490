/*
 * Defines a push-response message with a required command enum, an optional disconnect flag, a
 * repeated list of raw byte payloads and a repeated list of Parameter messages, and converts it to
 * and from the protobuf wire format. Bytes come in through PARSER, whose private constructor reads
 * tags into an immutable ResponseMessage. writeTo and getSerializedSize turn the same presence
 * bits and lists back into bytes. Builder is the mutable side: setters mark presence bits,
 * buildPartial hands its lists to a new message and freezes them, and build also rejects a message
 * without cmd or with an uninitialized Parameter. The outer static block must finish building the
 * descriptor before any reflective accessor or enum descriptor lookup can work.
 */
package com.welvaren.push.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the descriptor state shared by ResponseMessage and its Builder, and the private
 * constructor keeps it from being instantiated.
 */
public final class PushResponse {
  private PushResponse() {}
  /**
   * There are no extensions to add, so the registry is left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the immutable message and its Builder, so code can inspect either one
   * without knowing which it holds.
   */
  public interface ResponseMessageOrBuilder
      extends MessageOrBuilder {

    boolean hasCmd();
    ResponseMessage.ResponseCmd getCmd();

    boolean hasWillDisconnect();
    boolean getWillDisconnect();

    List<ByteString> getMsgList();
    int getMsgCount();
    ByteString getMsg(int index);

    List<com.welvaren.push.proto.Type.Parameter> 
        getKvPairList();
    com.welvaren.push.proto.Type.Parameter getKvPair(int index);
    int getKvPairCount();
    List<? extends com.welvaren.push.proto.Type.ParameterOrBuilder> 
        getKvPairOrBuilderList();
    com.welvaren.push.proto.Type.ParameterOrBuilder getKvPairOrBuilder(
        int index);
  }
  /**
   * Immutable once constructed: its list fields are unmodifiable, which is what allows
   * isInitialized and getSerializedSize to cache their results.
   */
  public static final class ResponseMessage extends
      GeneratedMessage
      implements ResponseMessageOrBuilder {
    /**
     * Used by Builder.buildPartial, which then assigns every field directly, so only the unknown
     * fields are taken from the builder here.
     */
    private ResponseMessage(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance, whose field defaults are set afterwards by initFields in
     * the static block.
     */
    private ResponseMessage(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    private static final ResponseMessage defaultInstance;
    public static ResponseMessage getDefaultInstance() {
      return defaultInstance;
    }
    public ResponseMessage getDefaultInstanceForType() {
      return defaultInstance;
    }
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tags until end of input or an end-group tag and fills fields as it goes. Any field it
     * does not recognize is kept in unknownFields, so writeTo reproduces it.
     */
    private ResponseMessage(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // initFields runs first so that fields absent from the input hold their defaults, which are
      // CMD_PUSH_MESSAGE for cmd and empty lists for the repeated fields.
      initFields();
      // Local bits 0x4 and 0x8 record whether msg_ and kvPair_ have already been replaced by a
      // fresh ArrayList, because the shared empty list from initFields must never be appended to.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag packs the field number and the wire type as number << 3 | type. So 8 and 16 are
          // fields 1 and 2 as varints, and 26 and 34 are fields 3 and 4 as length-delimited data.
          // readTag returns 0 at end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // parseUnknownField keeps the field in unknownFields and returns false on an
              // end-group tag, which ends this message.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              int rawValue = input.readEnum();
              // An enum number outside 0 to 5 yields null and is kept as unknown field 1 rather
              // than dropped, without setting the cmd presence bit. For example, a lone raw value
              // of 9 leaves cmd_ at CMD_PUSH_MESSAGE and hasCmd false, so isInitialized then
              // reports false.
              ResponseCmd value = ResponseCmd.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                // If field 1 appears more than once, the later known value replaces the earlier
                // one.
                bitField0_ |= 0x00000001;
                cmd_ = value;
              }
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              willDisconnect_ = input.readBool();
              break;
            }
            case 26: {
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                msg_ = new ArrayList<ByteString>();
                mutable_bitField0_ |= 0x00000004;
              }
              // Each occurrence of tag 26 appends one element, so the order on the wire becomes
              // the order in the list.
              msg_.add(input.readBytes());
              break;
            }
            case 34: {
              if (!((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
                kvPair_ = new ArrayList<com.welvaren.push.proto.Type.Parameter>();
                mutable_bitField0_ |= 0x00000008;
              }
              // Each Parameter is parsed as a nested length-delimited message using the same
              // extension registry.
              kvPair_.add(input.readMessage(com.welvaren.push.proto.Type.Parameter.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message travels with the exception, so Builder.mergeFrom can still
        // merge what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O failures are rewrapped, so callers see one exception type that carries the
        // partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even an unfinished message exposes read-only
        // lists and built unknown fields.
        if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
          msg_ = Collections.unmodifiableList(msg_);
        }
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          kvPair_ = Collections.unmodifiableList(kvPair_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return PushResponse.internal_static_push_ResponseMessage_descriptor;
    }

    /**
     * Reflective field access goes through this table, which binds the names registered in the
     * static block to the accessors of this class and Builder on first use.
     */
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return PushResponse.internal_static_push_ResponseMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ResponseMessage.class, Builder.class);
    }

    /**
     * Entry point for every parseFrom overload. parsePartialFrom does not check required fields;
     * the library's parseFrom variants check isInitialized afterwards.
     */
    public static Parser<ResponseMessage> PARSER =
        new AbstractParser<ResponseMessage>() {
      @Override
      public ResponseMessage parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ResponseMessage(input, extensionRegistry);
      }
    };

    @Override
    public Parser<ResponseMessage> getParserForType() {
      return PARSER;
    }
    /**
     * Each constant carries its position in the descriptor (index) and its wire number (value).
     * Here the two coincide for all six constants, but getValueDescriptor relies on index, while
     * getNumber and valueOf(int) rely on value.
     */
    public enum ResponseCmd
        implements ProtocolMessageEnum {
      CMD_PUSH_MESSAGE(0, 0),
      CMD_REPORT_INFO(1, 1),
      CMD_SERVER_ERROR(2, 2),
      CMD_HEART_BEAT(3, 3),
      CMD_REQUEST_ACCEPT(4, 4),
      CMD_REQUEST_FORBIDDEN(5, 5),
      ;
      public static final int CMD_PUSH_MESSAGE_VALUE = 0;
      public static final int CMD_REPORT_INFO_VALUE = 1;
      public static final int CMD_SERVER_ERROR_VALUE = 2;
      public static final int CMD_HEART_BEAT_VALUE = 3;
      public static final int CMD_REQUEST_ACCEPT_VALUE = 4;
      public static final int CMD_REQUEST_FORBIDDEN_VALUE = 5;


      public final int getNumber() { return value; }

      /**
       * Maps a wire number back to a constant and returns null for any number outside 0 to 5,
       * which the parser then treats as an unknown field.
       */
      public static ResponseCmd valueOf(int value) {
        switch (value) {
          case 0: return CMD_PUSH_MESSAGE;
          case 1: return CMD_REPORT_INFO;
          case 2: return CMD_SERVER_ERROR;
          case 3: return CMD_HEART_BEAT;
          case 4: return CMD_REQUEST_ACCEPT;
          case 5: return CMD_REQUEST_FORBIDDEN;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<ResponseCmd>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lets the library look up constants by number through the same valueOf mapping.
       */
      private static Internal.EnumLiteMap<ResponseCmd>
          internalValueMap =
            new Internal.EnumLiteMap<ResponseCmd>() {
              public ResponseCmd findValueByNumber(int number) {
                return ResponseCmd.valueOf(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      /**
       * The enum's descriptor is the first nested enum type of ResponseMessage, so it is only
       * available after the outer static block has run.
       */
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        return ResponseMessage.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached copy of values(), so valueOf(descriptor) does not clone the array on every call.
       */
      private static final ResponseCmd[] VALUES = values();

      /**
       * Rejects value descriptors that belong to any other enum type, then picks the constant by
       * the descriptor's position.
       */
      public static ResponseCmd valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private final int index;
      private final int value;

      private ResponseCmd(int index, int value) {
        this.index = index;
        this.value = value;
      }

    }

    /**
     * Presence bits: 0x1 means cmd was set and 0x2 means willDisconnect was set. The repeated
     * fields have no presence bit in the message.
     */
    private int bitField0_;
    public static final int CMD_FIELD_NUMBER = 1;
    private ResponseCmd cmd_;
    public boolean hasCmd() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns CMD_PUSH_MESSAGE when hasCmd is false, so check hasCmd to tell an explicit value
     * from the default.
     */
    public ResponseCmd getCmd() {
      return cmd_;
    }

    public static final int WILLDISCONNECT_FIELD_NUMBER = 2;
    private boolean willDisconnect_;
    public boolean hasWillDisconnect() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Returns false both when the field is unset and when it is explicitly false;
     * hasWillDisconnect tells the two apart.
     */
    public boolean getWillDisconnect() {
      return willDisconnect_;
    }

    public static final int MSG_FIELD_NUMBER = 3;
    private List<ByteString> msg_;
    /**
     * Returns the stored list itself, which is unmodifiable after parsing or building, so callers
     * cannot change the message through it.
     */
    public List<ByteString>
        getMsgList() {
      return msg_;
    }
    public int getMsgCount() {
      return msg_.size();
    }
    public ByteString getMsg(int index) {
      return msg_.get(index);
    }

    public static final int KVPAIR_FIELD_NUMBER = 4;
    private List<com.welvaren.push.proto.Type.Parameter> kvPair_;
    public List<com.welvaren.push.proto.Type.Parameter> getKvPairList() {
      return kvPair_;
    }
    /**
     * The Parameter list doubles as the OrBuilder view, because the return type requires each
     * Parameter to be a ParameterOrBuilder.
     */
    public List<? extends com.welvaren.push.proto.Type.ParameterOrBuilder>
        getKvPairOrBuilderList() {
      return kvPair_;
    }
    public int getKvPairCount() {
      return kvPair_.size();
    }
    public com.welvaren.push.proto.Type.Parameter getKvPair(int index) {
      return kvPair_.get(index);
    }
    public com.welvaren.push.proto.Type.ParameterOrBuilder getKvPairOrBuilder(
        int index) {
      return kvPair_.get(index);
    }

    /**
     * Sets the defaults seen for absent fields. It is called before parsing and once for the
     * default instance.
     */
    private void initFields() {
      cmd_ = ResponseCmd.CMD_PUSH_MESSAGE;
      willDisconnect_ = false;
      msg_ = Collections.emptyList();
      kvPair_ = Collections.emptyList();
    }
    /**
     * Cached result: -1 means not yet computed, 0 means false and 1 means true. Caching holds
     * because the message does not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // cmd must be present, and every Parameter must report itself initialized. For example, a
      // message whose second kvPair entry returns false from isInitialized is not initialized
      // either.
      if (!hasCmd()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getKvPairCount(); i++) {
        if (!getKvPair(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Called for its side effect of filling the size caches, including those of the nested
      // Parameter messages whose lengths writeMessage writes as prefixes.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, cmd_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBool(2, willDisconnect_);
      }
      // Fields are written in field-number order and unknown fields last; the parser accepts them
      // in any order.
      for (int i = 0; i < msg_.size(); i++) {
        output.writeBytes(3, msg_.get(i));
      }
      for (int i = 0; i < kvPair_.size(); i++) {
        output.writeMessage(4, kvPair_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeEnumSize(1, cmd_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBoolSize(2, willDisconnect_);
      }
      {
        // Each msg element costs its length varint plus its bytes, plus one tag byte, since tag 26
        // fits in a single byte. For elements of 5 and 130 bytes, 1+5 plus 2+130 gives a dataSize
        // of 138, and two tag bytes make 140.
        int dataSize = 0;
        for (int i = 0; i < msg_.size(); i++) {
          dataSize += CodedOutputStream
              .computeBytesSizeNoTag(msg_.get(i));
        }
        size += dataSize;
        size += 1 * getMsgList().size();
      }
      for (int i = 0; i < kvPair_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(4, kvPair_.get(i));
      }
      // Unknown fields kept from parsing count too, because writeTo emits them.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization writes the superclass's replacement object instead of this class's
     * fields.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload delegates to PARSER, so input that lacks cmd is rejected with an
     * exception.
     */
    public static ResponseMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResponseMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResponseMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ResponseMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ResponseMessage parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static ResponseMessage parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a length varint first, then exactly that many bytes, so several messages can follow
     * one another on one stream.
     */
    public static ResponseMessage parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ResponseMessage parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static ResponseMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static ResponseMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the singular fields the prototype has set, plus its lists and unknown fields.
     */
    public static Builder newBuilder(ResponseMessage prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder for use when this message is nested in another builder, so changes are
     * reported to the parent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Its own bitField0_ uses 0x1 and 0x2 for presence, as the message does. Bits 0x4 and 0x8 mean
     * that msg_ or kvPair_ is a private ArrayList that may be edited in place; without the bit the
     * list may be shared and is copied before any edit.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements ResponseMessageOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return PushResponse.internal_static_push_ResponseMessage_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PushResponse.internal_static_push_ResponseMessage_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ResponseMessage.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, kvPair switches to a
       * RepeatedFieldBuilder at once instead of on first builder access.
       */
      private void maybeForceBuilderInitialization() {
        if (ResponseMessage.alwaysUseFieldBuilders) {
          getKvPairFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field and its bit. When kvPairBuilder_ exists, kvPair_ is null, so the field
       * builder is cleared instead.
       */
      public Builder clear() {
        super.clear();
        cmd_ = ResponseCmd.CMD_PUSH_MESSAGE;
        bitField0_ = (bitField0_ & ~0x00000001);
        willDisconnect_ = false;
        bitField0_ = (bitField0_ & ~0x00000002);
        msg_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        if (kvPairBuilder_ == null) {
          kvPair_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
        } else {
          kvPairBuilder_.clear();
        }
        return this;
      }

      /**
       * buildPartial freezes this builder's lists, so after cloning, either builder copies a list
       * before editing it.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return PushResponse.internal_static_push_ResponseMessage_descriptor;
      }

      public ResponseMessage getDefaultInstanceForType() {
        return ResponseMessage.getDefaultInstance();
      }

      /**
       * Throws for a missing cmd or an uninitialized Parameter, a check that buildPartial skips.
       */
      public ResponseMessage build() {
        ResponseMessage result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * The new message takes the lists by reference. They are first wrapped as unmodifiable and
       * their mutable bit cleared, so a later edit on this builder copies the list instead of
       * changing the built message.
       */
      public ResponseMessage buildPartial() {
        ResponseMessage result = new ResponseMessage(this);
        // Only presence bits 0x1 and 0x2 carry over. The list bits describe this builder's
        // ownership of its lists and mean nothing in the message.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Values are copied even when unset, which leaves the defaults in place in the message.
        result.cmd_ = cmd_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.willDisconnect_ = willDisconnect_;
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          msg_ = Collections.unmodifiableList(msg_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.msg_ = msg_;
        if (kvPairBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008)) {
            kvPair_ = Collections.unmodifiableList(kvPair_);
            bitField0_ = (bitField0_ & ~0x00000008);
          }
          result.kvPair_ = kvPair_;
        } else {
          // In field-builder mode the list comes from building every nested Parameter builder.
          result.kvPair_ = kvPairBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Other message types are merged reflectively, field by field, by the superclass.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof ResponseMessage) {
          return mergeFrom((ResponseMessage)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Singular fields are overwritten only when set in other, while repeated fields are
       * appended.
       */
      public Builder mergeFrom(ResponseMessage other) {
        // The default instance has nothing set, so the merge can stop early. The check is by
        // identity.
        if (other == ResponseMessage.getDefaultInstance()) return this;
        if (other.hasCmd()) {
          setCmd(other.getCmd());
        }
        if (other.hasWillDisconnect()) {
          setWillDisconnect(other.getWillDisconnect());
        }
        if (!other.msg_.isEmpty()) {
          // If this list is empty, other's unmodifiable list is adopted by reference and the
          // mutable bit cleared, so a later edit copies it first. Otherwise the list is made
          // private and other's elements are appended; for example, [a] merged with [b, c] gives
          // [a, b, c].
          if (msg_.isEmpty()) {
            msg_ = other.msg_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureMsgIsMutable();
            msg_.addAll(other.msg_);
          }
          onChanged();
        }
        if (kvPairBuilder_ == null) {
          if (!other.kvPair_.isEmpty()) {
            if (kvPair_.isEmpty()) {
              kvPair_ = other.kvPair_;
              bitField0_ = (bitField0_ & ~0x00000008);
            } else {
              ensureKvPairIsMutable();
              kvPair_.addAll(other.kvPair_);
            }
            onChanged();
          }
        } else {
          if (!other.kvPair_.isEmpty()) {
            // An empty field builder is dropped so that other's list can be adopted by reference,
            // as in list mode. A new field builder is created only when alwaysUseFieldBuilders
            // demands it.
            if (kvPairBuilder_.isEmpty()) {
              kvPairBuilder_.dispose();
              kvPairBuilder_ = null;
              kvPair_ = other.kvPair_;
              bitField0_ = (bitField0_ & ~0x00000008);
              kvPairBuilder_ = 
                ResponseMessage.alwaysUseFieldBuilders ?
                   getKvPairFieldBuilder() : null;
            } else {
              kvPairBuilder_.addAllMessages(other.kvPair_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Performs the same checks as the message's isInitialized but without caching, since the
       * builder can still change.
       */
      public final boolean isInitialized() {
        if (!hasCmd()) {
          
          return false;
        }
        for (int i = 0; i < getKvPairCount(); i++) {
          if (!getKvPair(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Fields read before a parse error are merged into this builder anyway, and the error is
       * then rethrown, so the builder keeps the partial data.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        ResponseMessage parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (ResponseMessage) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      /**
       * Starts at the default value with the presence bit clear.
       */
      private ResponseCmd cmd_ = ResponseCmd.CMD_PUSH_MESSAGE;
      public boolean hasCmd() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public ResponseCmd getCmd() {
        return cmd_;
      }
      /**
       * Null is rejected; clearCmd is the way to unset the field.
       */
      public Builder setCmd(ResponseCmd value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        cmd_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears presence and restores the default, so getCmd matches an unset message.
       */
      public Builder clearCmd() {
        bitField0_ = (bitField0_ & ~0x00000001);
        cmd_ = ResponseCmd.CMD_PUSH_MESSAGE;
        onChanged();
        return this;
      }

      private boolean willDisconnect_ ;
      public boolean hasWillDisconnect() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public boolean getWillDisconnect() {
        return willDisconnect_;
      }
      public Builder setWillDisconnect(boolean value) {
        bitField0_ |= 0x00000002;
        willDisconnect_ = value;
        onChanged();
        return this;
      }
      public Builder clearWillDisconnect() {
        bitField0_ = (bitField0_ & ~0x00000002);
        willDisconnect_ = false;
        onChanged();
        return this;
      }

      private List<ByteString> msg_ = Collections.emptyList();
      /**
       * Copy-on-write: the first edit after construction, buildPartial or adopting another
       * message's list replaces msg_ with a private ArrayList. Later edits reuse that list while
       * bit 0x4 stays set.
       */
      private void ensureMsgIsMutable() {
        if (!((bitField0_ & 0x00000004) == 0x00000004)) {
          msg_ = new ArrayList<ByteString>(msg_);
          bitField0_ |= 0x00000004;
         }
      }
      /**
       * Wrapped because msg_ may be the builder's editable list.
       */
      public List<ByteString>
          getMsgList() {
        return Collections.unmodifiableList(msg_);
      }
      public int getMsgCount() {
        return msg_.size();
      }
      public ByteString getMsg(int index) {
        return msg_.get(index);
      }
      /**
       * index must already exist in the list, as List.set requires, so this never grows the list.
       */
      public Builder setMsg(
          int index, ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureMsgIsMutable();
        msg_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addMsg(ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureMsgIsMutable();
        msg_.add(value);
        onChanged();
        return this;
      }
      /**
       * The list is made private before the superclass appends the values to it.
       */
      public Builder addAllMsg(
          Iterable<? extends ByteString> values) {
        ensureMsgIsMutable();
        super.addAll(values, msg_);
        onChanged();
        return this;
      }
      public Builder clearMsg() {
        // Resets to the shared empty list, and the cleared bit makes the next edit copy it.
        msg_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
        return this;
      }

      private List<com.welvaren.push.proto.Type.Parameter> kvPair_ =
        Collections.emptyList();
      /**
       * Follows the same copy-on-write rule as ensureMsgIsMutable, using bit 0x8, and applies only
       * while kvPairBuilder_ is null.
       */
      private void ensureKvPairIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          kvPair_ = new ArrayList<com.welvaren.push.proto.Type.Parameter>(kvPair_);
          bitField0_ |= 0x00000008;
         }
      }

      /**
       * Null until field-builder mode starts. From then on it owns the elements and kvPair_ stays
       * null, so each kvPair method branches on it.
       */
      private RepeatedFieldBuilder<
          com.welvaren.push.proto.Type.Parameter, com.welvaren.push.proto.Type.Parameter.Builder, com.welvaren.push.proto.Type.ParameterOrBuilder> kvPairBuilder_;

      public List<com.welvaren.push.proto.Type.Parameter> getKvPairList() {
        if (kvPairBuilder_ == null) {
          return Collections.unmodifiableList(kvPair_);
        } else {
          return kvPairBuilder_.getMessageList();
        }
      }
      public int getKvPairCount() {
        if (kvPairBuilder_ == null) {
          return kvPair_.size();
        } else {
          return kvPairBuilder_.getCount();
        }
      }
      public com.welvaren.push.proto.Type.Parameter getKvPair(int index) {
        if (kvPairBuilder_ == null) {
          return kvPair_.get(index);
        } else {
          return kvPairBuilder_.getMessage(index);
        }
      }
      /**
       * In list mode null is rejected here; in field-builder mode the value is passed straight to
       * setMessage.
       */
      public Builder setKvPair(
          int index, com.welvaren.push.proto.Type.Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.set(index, value);
          onChanged();
        } else {
          kvPairBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * The nested builder is built at call time, so later edits to builderForValue do not reach
       * this list.
       */
      public Builder setKvPair(
          int index, com.welvaren.push.proto.Type.Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.set(index, builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addKvPair(com.welvaren.push.proto.Type.Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.add(value);
          onChanged();
        } else {
          kvPairBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addKvPair(
          int index, com.welvaren.push.proto.Type.Parameter value) {
        if (kvPairBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureKvPairIsMutable();
          kvPair_.add(index, value);
          onChanged();
        } else {
          kvPairBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addKvPair(
          com.welvaren.push.proto.Type.Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.add(builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addKvPair(
          int index, com.welvaren.push.proto.Type.Parameter.Builder builderForValue) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.add(index, builderForValue.build());
          onChanged();
        } else {
          kvPairBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addAllKvPair(
          Iterable<? extends com.welvaren.push.proto.Type.Parameter> values) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          super.addAll(values, kvPair_);
          onChanged();
        } else {
          kvPairBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearKvPair() {
        if (kvPairBuilder_ == null) {
          kvPair_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000008);
          onChanged();
        } else {
          kvPairBuilder_.clear();
        }
        return this;
      }
      /**
       * index must be in range, and the list is made private first so that a shared list is not
       * changed.
       */
      public Builder removeKvPair(int index) {
        if (kvPairBuilder_ == null) {
          ensureKvPairIsMutable();
          kvPair_.remove(index);
          onChanged();
        } else {
          kvPairBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Calling this switches kvPair into field-builder mode for the rest of this builder's life.
       */
      public com.welvaren.push.proto.Type.Parameter.Builder getKvPairBuilder(
          int index) {
        return getKvPairFieldBuilder().getBuilder(index);
      }
      public com.welvaren.push.proto.Type.ParameterOrBuilder getKvPairOrBuilder(
          int index) {
        if (kvPairBuilder_ == null) {
          return kvPair_.get(index);  } else {
          return kvPairBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends com.welvaren.push.proto.Type.ParameterOrBuilder>
           getKvPairOrBuilderList() {
        if (kvPairBuilder_ != null) {
          return kvPairBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(kvPair_);
        }
      }
      /**
       * Appends a builder started from the default Parameter and returns it, and edits made to it
       * show in this builder's kvPair list.
       */
      public com.welvaren.push.proto.Type.Parameter.Builder addKvPairBuilder() {
        return getKvPairFieldBuilder().addBuilder(
            com.welvaren.push.proto.Type.Parameter.getDefaultInstance());
      }
      public com.welvaren.push.proto.Type.Parameter.Builder addKvPairBuilder(
          int index) {
        return getKvPairFieldBuilder().addBuilder(
            index, com.welvaren.push.proto.Type.Parameter.getDefaultInstance());
      }
      public List<com.welvaren.push.proto.Type.Parameter.Builder>
           getKvPairBuilderList() {
        return getKvPairFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder once, handing over the current list together with whether this
       * builder owns it (bit 0x8), so the field builder knows whether it must copy before editing.
       * kvPair_ is then nulled, leaving the field builder as the only holder of the elements.
       */
      private RepeatedFieldBuilder<
          com.welvaren.push.proto.Type.Parameter, com.welvaren.push.proto.Type.Parameter.Builder, com.welvaren.push.proto.Type.ParameterOrBuilder>
          getKvPairFieldBuilder() {
        if (kvPairBuilder_ == null) {
          kvPairBuilder_ = new RepeatedFieldBuilder<
              com.welvaren.push.proto.Type.Parameter, com.welvaren.push.proto.Type.Parameter.Builder, com.welvaren.push.proto.Type.ParameterOrBuilder>(
                  kvPair_,
                  ((bitField0_ & 0x00000008) == 0x00000008),
                  getParentForChildren(),
                  isClean());
          kvPair_ = null;
        }
        return kvPairBuilder_;
      }


    }

    static {
      // The default instance is made with the no-parse constructor and then given its defaults;
      // mergeFrom compares against it by identity.
      defaultInstance = new ResponseMessage(true);
      defaultInstance.initFields();
    }

  }

  /**
   * Both are set once by the static block below, and the accessor table fills in its accessors
   * lazily in ensureFieldAccessorsInitialized.
   */
  private static final Descriptors.Descriptor
    internal_static_push_ResponseMessage_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_push_ResponseMessage_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized description of the message and its enum, parsed when the class loads. It must
    // agree with the field numbers and enum numbers used in the code above.
    String[] descriptorData = {
      "\n\022PushResponse.proto\022\004push\032\nType.proto\"\261" +
      "\002\n\017ResponseMessage\022@\n\003cmd\030\001 \002(\0162!.push.R" +
      "esponseMessage.ResponseCmd:\020CMD_PUSH_MES" +
      "SAGE\022\026\n\016willDisconnect\030\002 \001(\010\022\013\n\003msg\030\003 \003(" +
      "\014\022\037\n\006kvPair\030\004 \003(\0132\017.push.Parameter\"\225\001\n\013R" +
      "esponseCmd\022\024\n\020CMD_PUSH_MESSAGE\020\000\022\023\n\017CMD_" +
      "REPORT_INFO\020\001\022\024\n\020CMD_SERVER_ERROR\020\002\022\022\n\016C" +
      "MD_HEART_BEAT\020\003\022\026\n\022CMD_REQUEST_ACCEPT\020\004\022" +
      "\031\n\025CMD_REQUEST_FORBIDDEN\020\005B\041\n\021com.welvaren." +
      "pushB\014PushResponse"
    };
    // The library calls back with the built root descriptor, which is stored for getDescriptor.
    // Returning null means no extensions need registering.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // Type's descriptor is passed as a dependency because kvPair holds Parameter messages from
    // that class.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.welvaren.push.proto.Type.getDescriptor(),
        }, assigner);
    // The message descriptor is the first message type in the file descriptor.
    internal_static_push_ResponseMessage_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names must match accessor names such as getCmd and getKvPairList, because the
    // table finds those methods by name.
    internal_static_push_ResponseMessage_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_push_ResponseMessage_descriptor,
        new String[] { "Cmd", "WillDisconnect", "Msg", "KvPair", });
    com.welvaren.push.proto.Type.getDescriptor();
  }

}
