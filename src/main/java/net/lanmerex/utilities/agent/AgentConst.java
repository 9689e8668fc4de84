/*
 * Constants holding a host name and two port numbers.
 */
package net.lanmerex.utilities.agent;

public final class AgentConst
{
  public static final int INNER_PORT = 9988;
  public static final int SERVER_PORT = 9989;
  public static final String HOST = "localhost";
}
