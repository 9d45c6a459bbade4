/*
 * Command-line tool that records a user id and activation code against the default product
 * configuration, saves them, and prints the stored license details with their validation result.
 * main calls processArgs, which fills the shared static fields, and only then calls activate,
 * which reads those fields. activate applies the values to the product info and validates them,
 * saves them when a user id was given, and then prints the license information.
 */
package electric.util.license.tools;

import electric.util.Strings;
import electric.util.license.Codec;
import electric.util.license.LicensingException;
import electric.util.path.Paths;
import electric.util.product.IProductConfig;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.product.ProductInfoSerializer;
import electric.util.product.ProductUtils;

public class Activate
{
  private static String userId;
  private static String productName;
  private static int productId;
  private static String actCode;
  private static boolean printActivationInfo;


  public static void main( String args[] )
  {
    if (args.length == 0)
    {
      printUsage();
      return;
    }
    
    try
    {
      processArgs(args);
      activate();
    }
    catch (Throwable th)
    {
      // Any Throwable from parsing, validation setup or saving lands here, so a bad argument
      // prints the error and the usage text and then exits with -1.
      System.out.println(th + "\n");
      printUsage();
      System.exit(-1);
    }

    System.exit(0);
  }

  private static void printUsage()
  {
    System.out.println("usage: activate {-a activation-code -u user-id | -e}");
    System.out.println();
    System.out.println("where:");
    System.out.println("  -a activation-code = product activation code");
    System.out.println("  -e                 = display current license info");
    System.out.println("  -u user-id         = user id");
    System.out.println();
    System.out.println("examples:");
    System.out.println();
    System.out.println("activate -a 07JE6A-XXXX-F6C1D-XXXX-12 -u 6xxx614 D");
    System.out.println("  activate GLUE professional");
    System.out.println();
    System.out.println("activate -e");
    System.out.println("  display current license information");
  }

  protected static void processArgs( String[] args )
  {
    for (int i=0; i<args.length; i++)
    {
      // A one-character argument has no option letter at charAt(1), so it is rejected here before
      // the switch.
      if (args[i].length() == 1)
        throw new IllegalArgumentException("both -u and -a are required arguments");    

      // Options are chosen by the second character only, so "-a" and any other string with 'a' in
      // second place are treated alike.
      switch (args[i].charAt(1))
      {
        case 'a':
        {
          // The pre-increment moves i onto the value, so the loop's own i++ then skips past it.
          actCode = Strings.getString("a", args, ++i);    
          printActivationInfo = true;
          break;
        }

        case 'e':
        {
          printActivationInfo = true;
          break;
        }

        case 'u':
        {
          userId = Strings.getString("u", args, ++i);
          printActivationInfo = true;
          break;
        }

        default:
        {
          throw new IllegalArgumentException("illegal argument " + args[i].charAt(1));
        }
      }
    }    

    // The -u and -a options must be given together or not at all; for example, "-u 123" alone
    // fails here, and main prints usage and exits with -1.
    if (userId != null && actCode == null)    
      throw new IllegalStateException("cannot perform activation. missing activation code");

    if (actCode != null && userId == null)    
      throw new IllegalStateException("cannot perform activation. missing user id");
  }
	
  private static void activate() throws Exception
  {
    initProductInfo();

    // processArgs has already ensured that actCode is set whenever userId is set, so saving always
    // has both values.
    if (userId != null)
      saveActivationInfo();  

    // After a successful processArgs with at least one argument, every accepted option has set
    // this flag.
    if (printActivationInfo)
      printActivationInfo();
  }

  private static void initProductInfo() throws IllegalStateException
  {
    IProductConfig config;

    try
    {
      config = ProductUtils.getDefaultProductConfig();
    }
    catch (Exception e)
    {
      // Returning here leaves productName and productId unset, and activate still goes on to the
      // save and print steps.
      System.out.println("can't activate product");
      e.printStackTrace();
      return;
    }

    if (config == null)
      throw new IllegalStateException("unable to locate product initializer");
      
    ProductInfo info = config.getProductInfo();
    info.setUserId(userId);
    info.setActivationCode(actCode);
    
    // verify licensing information supplied
    try
    {
      // A failed validation only prints a message and does not stop the save that follows.
      new Codec().validate(info);
    }
    catch (LicensingException ex)
    {
      System.out.println("invalid licensing information");
    }

    productName = config.getProductInfo().getName();
    productId = config.getProductInfo().getProductId();
  }

  private static void saveActivationInfo()
  {
    try
    {
      ProductInfo info = ProductUtils.getDefaultProductConfig().getProductInfo();
      info.setActivationCode(actCode);
      info.setUserId(userId);
      ProductInfoSerializer.saveProductInfo(info);
      System.out.println("new activation information has been saved\n");
    }
    catch (Exception ex)
    {
      System.out.println("error saving registration information " + ex.toString());
    }
  }

  private static void printActivationInfo() throws Exception
  {
    ProductInfo info = Product.getProductConfig().getProductInfo();

    // Printing needs both values; either one missing ends the report early.
    if (info.getActivationCode() == null || info.getUserId() == null)
    {
      System.out.println("missing activation information");
      return;
    }

      
    // The data is shown as it stands, then checked.
    printActivationInfo(info);

    try
    {
      new Codec().validate(info);
    }
    catch (LicensingException ex)
    {
      // An expired license gets its own message; any other licensing or general failure is
      // reported as invalid data.
      if (ex.getExceptionCode() == Codec.EXPIRED)
        System.out.println("product registration expired");  
      else
        System.out.println("invalid registration data");        
    }
    catch (Exception ex)
    {
      System.out.println("invalid registration data");
    }
  }

  private static void printActivationInfo( ProductInfo info )
  {
    System.out.println("activation information for " + info.getName() + "\n");
    System.out.println("\tuser id          : " + info.getUserId() );
    System.out.println("\tactivation code  : " + info.getActivationCode());
    
    Codec codec = new Codec();
    codec.printProperties(info);
    
      
    System.out.println();
    System.out.println("platform configuration file location - " + Paths.getElectricWebInfPath());
  }
}
