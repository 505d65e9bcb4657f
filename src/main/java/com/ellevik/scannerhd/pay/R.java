package com.ellevik.scannerhd.pay;

public final class R
{
	public static final class string
	{
		private string()
		{
		}

		public static final int app_name = 2131820716;
		public static final int pay_result_pay_type_google = 2131821271;
	}

	private R()
	{
	}
}
