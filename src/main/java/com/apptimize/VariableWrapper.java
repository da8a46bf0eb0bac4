/*
 * Hands out a variable under Apptimize.lock. When a core exists and its verbose log call returns
 * true, the stored variable is returned unchanged. Otherwise the variable is resolved through
 * VariableFactory, and any reachable dispatcher is asked to send its variables.
 */
package com.apptimize;

/**
 * Supplies the wrapped ApptimizeVar, resolved through {@link VariableFactory}.
 */
final class VariableWrapper implements VariableProvider {
  final ApptimizeVar apptimizeVar;
  private static final String MESSAGE = decode("");

  VariableWrapper(ApptimizeVar var) {
    apptimizeVar = var;
  }

  /** Restores a string stored in encoded form. */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 61;
          break;
      }
      // Each character is XORed with a key that repeats every five positions, so decoding keeps
      // the string's length.
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  public ApptimizeVar getVariable() {
    synchronized (Apptimize.lock) {
      if ((Apptimize.core != null) && Apptimize.core.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, MESSAGE)) {
        return apptimizeVar;
      }

      ApptimizeVar var = VariableFactory.resolve(apptimizeVar);

      // The reference and the dispatcher it yields may each be null, so both are checked before
      // sending variables.
      if (Apptimize.dispatcherRef != null) {
        CommandDispatcher dispatcher = Apptimize.dispatcherRef.get();
        if (dispatcher != null) {
          dispatcher.sendVariables();
        }
      }

      return var;
    }
  }
}
