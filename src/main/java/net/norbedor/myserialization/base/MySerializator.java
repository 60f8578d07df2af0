/*
 * An abstract serializer. Subclasses supply byte I/O and one store/restore pair per primitive
 * type, String and byte array. The base class adds generic dispatch: storeKnownObject chooses a
 * writer by the runtime type, restoreKnownObject chooses a reader by the requested Class, and
 * restoreMySerializable builds an object reflectively and lets it read itself. The generic methods
 * write no type marker of their own, so a reader must request the same types in the same order the
 * writer stored them. The Class lookups are cached in static fields shared by all instances.
 */
package net.norbedor.myserialization.base;

public abstract class MySerializator {

   //enable lazy loading
   static private Class byteArrayClassCache = null, stringClassCache = null, integerClassCache = null, longClassCache = null, floatClassCache = null, doubleClassCache = null, booleanClassCache = null;

   /**  Default maximum size in bytes for a byte array. */
   public static int MAXIMUM_BYTE_ARRAY_SIZE = 2048; //2k

   public abstract void write(int intByte)
   throws MySerializatorException;

   public abstract int read()
   throws MySerializatorException;

   public abstract int available()
   throws MySerializatorException;

   public abstract void flush() throws MySerializatorException;

   /**  Closes the underlying streams, ignoring any exceptions. */
   public abstract void closeStreamsQuietly();

// Store methods

   public void storeMySerializable(MySerializable mySerializable)
   throws MySerializatorException {
      // No class name is written, so the reader must already know which class to pass to
      // restoreMySerializable.
      mySerializable.store(this);
   }

   public abstract void storeByteArray(byte[] byteArray)
   throws MySerializatorException;

   public abstract void storeString(String str)
   throws MySerializatorException;

   public abstract void storeInt(int intValue)
   throws MySerializatorException;

   public abstract void storeLong(long longValue)
   throws MySerializatorException;

   public abstract void storeFloat(float floatValue)
   throws MySerializatorException;

   public abstract void storeDouble(double doubleValue)
   throws MySerializatorException;

   public abstract void storeBoolean(boolean booleanValue)
   throws MySerializatorException;

// Restore methods

   public MySerializable restoreMySerializable(Class classObject)
   throws MySerializatorException {
      Object objectWork;
      try {
         // newInstance needs an accessible no-argument constructor. A missing constructor, an
         // abstract class, or a constructor that throws all end up wrapped with the class name.
         objectWork = classObject.newInstance();
      } catch (Exception exception) {
         throw new MySerializatorException(
            "Error instanciating object of type: " + classObject.getName(),
            exception);
      }
      // The type check comes after construction, so a non-MySerializable class's constructor still
      // runs before the call fails.
      if (!(objectWork instanceof MySerializable)) {
         throw new MySerializatorException("Non MySerializable object type: " +
            classObject.getName());
      }
      MySerializable mySerializable = (MySerializable) objectWork;
      // The fresh object consumes exactly the values its own store wrote, leaving the stream
      // positioned after them.
      mySerializable.restore(this);
      return mySerializable;
   }

   public abstract byte[] restoreByteArray()
   throws MySerializatorException;

   public abstract String restoreString()
   throws MySerializatorException;

   public abstract int restoreInt()
   throws MySerializatorException;

   public abstract long restoreLong()
   throws MySerializatorException;

   public abstract float restoreFloat()
   throws MySerializatorException;

   public abstract double restoreDouble()
   throws MySerializatorException;

   public abstract boolean restoreBoolean()
   throws MySerializatorException;

//------ KNOWN OBJECTS -------

   public void storeKnownObject(Object objectValue)
   throws MySerializatorException {

      // A null is rejected because none of the branches below could encode it.
      if (objectValue == null) {
         throw new MySerializatorException("Object null can not be stored.");
      }

      // The first seven types are final classes that do not implement MySerializable, so at most
      // one branch matches, and MySerializable is only the fallback. Example: Integer 7 becomes
      // storeInt(7).
      if (objectValue instanceof byte[]) {
         storeByteArray((byte[]) objectValue);
      } else if (objectValue instanceof String) {
         storeString((String) objectValue);
      } else if (objectValue instanceof Integer) {
         storeInt( ( (Integer) objectValue).intValue());
      } else if (objectValue instanceof Long) {
         storeLong( ( (Long) objectValue).longValue());
      } else if (objectValue instanceof Float) {
         storeFloat( ( (Float) objectValue).floatValue());
      } else if (objectValue instanceof Double) {
         storeDouble( ( (Double) objectValue).doubleValue());
      } else if (objectValue instanceof Boolean) {
         storeBoolean( ( (Boolean) objectValue).booleanValue());
      } else if (objectValue instanceof MySerializable) {
         storeMySerializable( (MySerializable) objectValue);
      } else {
         throw new MySerializatorException("Unknown object type: " +
            objectValue.getClass().getName());
      }

   }

   /**  Known objects: byte[], String, Integer, Long, Float, Double, Boolean;
   any other type is restored as a MySerializable. */
   public Object restoreKnownObject(Class classObject)
   throws MySerializatorException {
      Class classObjectType;
      Object objectValue;

//lazy loading
      classObjectType = byteArrayClassCache;
      if(classObjectType==null) {
         try {
            // "[B" is the JVM's binary name for byte[].
            classObjectType = Class.forName("[B");
         } catch(ClassNotFoundException e) {
         // The checked lookup failure is rethrown as an Error so the method's only declared
         // exception stays MySerializatorException.
         throw new NoClassDefFoundError(e.getMessage());
         }
         byteArrayClassCache = classObjectType;
      }
      // The match is by exact Class. Example: int.class matches none of the box classes, falls
      // through to restoreMySerializable, and fails there because a primitive class cannot be
      // instantiated.
      if (classObject.equals(classObjectType)) {
         objectValue = restoreByteArray();
      } else {
         classObjectType = stringClassCache;
         if(classObjectType==null) {
            try {
               classObjectType = Class.forName("java.lang.String");
            } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
            stringClassCache = classObjectType;
         }
         if (classObject.equals(classObjectType)) {
            objectValue = restoreString();
         } else {
            classObjectType = integerClassCache;
            if(classObjectType==null) {
               try {
                  classObjectType = Class.forName("java.lang.Integer");
               } catch(ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
               }
               integerClassCache = classObjectType;
            }
            if (classObject.equals(classObjectType)) {
               objectValue = new Integer(restoreInt());
            } else {
               classObjectType = longClassCache;
               if(classObjectType==null) {
                  try {
                     classObjectType = Class.forName("java.lang.Long");
                  } catch(ClassNotFoundException e) {
                  throw new NoClassDefFoundError(e.getMessage());
                  }
                  longClassCache = classObjectType;
               }
               if (classObject.equals(classObjectType)) {
                  objectValue = new Long(restoreLong());
               } else {
                  classObjectType = floatClassCache;
                  if(classObjectType==null) {
                     try {
                        classObjectType = Class.forName("java.lang.Float");
                     } catch(ClassNotFoundException e) {
                     throw new NoClassDefFoundError(e.getMessage());
                     }
                     floatClassCache = classObjectType;
                  }
                  if (classObject.equals(classObjectType)) {
                     objectValue = new Float(restoreFloat());
                  } else {
                     classObjectType = doubleClassCache;
                     if(classObjectType==null) {
                        try {
                           classObjectType = Class.forName("java.lang.Double");
                        } catch(ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                        }
                        doubleClassCache = classObjectType;
                     }
                     if (classObject.equals(classObjectType)) {
                        objectValue = new Double(restoreDouble());
                     } else {
                        classObjectType = booleanClassCache;
                        if(classObjectType==null) {
                           try {
                              classObjectType = Class.forName("java.lang.Boolean");
                           } catch(ClassNotFoundException e) {
                           throw new NoClassDefFoundError(e.getMessage());
                           }
                           booleanClassCache = classObjectType;
                        }
                        if (classObject.equals(classObjectType)) {
                           objectValue = Boolean.valueOf(restoreBoolean());
                        } else {
                           // Every class not matched above ends up here, including unsupported
                           // ones. Those fail with an instantiation error or a non-MySerializable
                           // error.
                           objectValue = restoreMySerializable(classObject);
                        }
                     }
                  }
               }
            }
         }
      }

      return objectValue;
   }

   public abstract MySerializableList restoreList(Class classObject)
   throws MySerializatorException;

}
