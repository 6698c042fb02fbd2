// Stand-in for the workbench host's open serial port (javax.baja.serial.BISerialPort): its streams
// and line settings.
package javax.baja.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BISerialPort
{
  /**
   * Reads like a serial line: never end of stream, and a read waits while nothing comes. After
   * close, reads throw IOException.
   */
  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  String getOsPortName();

  void setSerialPortParams(BSerialBaudRate baud, BSerialDataBits dataBits, BSerialStopBits stopBits, BSerialParity parity);

  void setFlowControlMode(BSerialFlowControlMode mode);

  void disableReceiveTimeout();

  void close();
}
